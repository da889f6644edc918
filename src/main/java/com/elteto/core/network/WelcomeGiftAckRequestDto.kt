/*
 * Request body naming one campaign, serialized under the key campaign_id.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WelcomeGiftAckRequestDto(@SerialName("campaign_id") val campaignId: String)
