/*
 * Holds a referral bind outcome: three required fields plus an optional reward policy and its
 * version.
 */
package app.model

import f7.g

@g
data class ReferralBindResult(
    val message: String,
    /** 仅脱敏展示，非完整邮箱 */
    val referrerMaskedEmail: String,
    val rewardDays: Int,
    val rewardPolicy: String? = null,
    val rewardPolicyVersion: Int? = null
) {
    companion object
}
