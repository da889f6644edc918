/*
 * Holds the reply to a referral bind. Missing keys fall back to null, or to zero reward days, and
 * entitlement stays raw JSON.
 */
package app.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ReferralBindResponseDto(
    val message: String? = null,
    val referrerMaskedEmail: String? = null,
    val rewardDays: Int = 0,
    val entitlement: JsonElement? = null,
    val rewardPolicy: String? = null,
    val rewardPolicyVersion: Int? = null,
)
