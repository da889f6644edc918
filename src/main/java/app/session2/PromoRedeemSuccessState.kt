/*
 * Describes a successful promo redemption: its message, whether it is active now, its campaign key
 * and its length in days.
 */
package app.session2

data class PromoRedeemSuccessState(
    val message: String,
    val isActiveNow: Boolean,
    val campaignKey: String,
    val durationDays: Int,
)
