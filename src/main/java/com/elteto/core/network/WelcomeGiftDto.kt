/*
 * Decodes welcome gift details, with every key optional and the timestamps kept as unparsed
 * strings.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WelcomeGiftDto(
    @SerialName("campaign_id") val campaignId: String? = null,
    val days: Int? = null,
    @SerialName("granted_at") val grantedAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
