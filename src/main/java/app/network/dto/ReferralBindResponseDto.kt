package app.network.dto

import app.session2.Entitlement
import kotlinx.serialization.Serializable

/**
 * rewardDays is 0 when absent, unlike the nullable fields, which become null.
 */
@Serializable
data class ReferralBindResponseDto(
    val message: String? = null,
    val referrerMaskedEmail: String? = null,
    val rewardDays: Int = 0,
    val entitlement: Entitlement? = null,
    val rewardPolicy: String? = null,
    val rewardPolicyVersion: Int? = null,
)
