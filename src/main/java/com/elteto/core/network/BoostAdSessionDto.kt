/*
 * Carries a session record decoded with kotlinx.serialization, mapping the snake_case JSON keys
 * onto Kotlin properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so an object missing any of these keys still decodes instead of
 * failing.
 */
@Serializable
data class BoostAdSessionDto(
    @SerialName("session_id") val sessionId: String? = null,
    val status: String? = null,
    @SerialName("period_id") val periodId: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("settle_deadline") val settleDeadline: String? = null,
    @SerialName("grant_id") val grantId: String? = null,
)
