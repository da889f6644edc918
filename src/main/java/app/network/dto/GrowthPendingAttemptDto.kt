package app.network.dto

import kotlinx.serialization.Serializable

/**
 * All fields default to null, so absent keys decode without error.
 */
@Serializable
data class GrowthPendingAttemptDto(
    val id: String? = null,
    val state: String? = null,
    val idempotencyKey: String? = null,
    val createdAt: String? = null,
    val decisionDueAt: String? = null,
    val decidedAt: String? = null,
)
