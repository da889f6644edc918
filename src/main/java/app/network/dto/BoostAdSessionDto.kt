/*
 * Holds one session's id, status, period, expiry, settle deadline and grant. Every field is
 * nullable and defaults to null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSessionDto(
    val sessionId: String? = null,
    val status: String? = null,
    val periodId: String? = null,
    val expiresAt: String? = null,
    val settleDeadline: String? = null,
    val grantId: String? = null
)
