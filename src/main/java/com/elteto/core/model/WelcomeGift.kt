/*
 * Serializable welcome gift: a campaign id and a day count, with optional grant and expiry times
 * kept as strings.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class WelcomeGift(
    val campaignId: String,
    val days: Int,
    val grantedAt: String? = null,
    val expiresAt: String? = null,
) {
    companion object
}
