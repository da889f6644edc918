/*
 * Holds one pending growth attempt from the network; every field is a nullable string defaulting
 * to null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps four of the properties to snake_case keys.
 */
@Serializable
data class GrowthPendingAttemptDto(
    val id: String? = null,
    val state: String? = null,
    @SerialName("idempotency_key") val idempotencyKey: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("decision_due_at") val decisionDueAt: String? = null,
    @SerialName("decided_at") val decidedAt: String? = null,
)
