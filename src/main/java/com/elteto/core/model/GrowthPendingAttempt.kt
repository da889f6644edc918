/*
 * Pending attempt record: timestamps stay as unparsed strings, and any field absent from the
 * payload decodes to null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthPendingAttempt(
    val id: String? = null,
    val state: String? = null,
    val idempotencyKey: String? = null,
    val createdAt: String? = null,
    val decisionDueAt: String? = null,
    val decidedAt: String? = null,
)
