/*
 * Holds one alias choice, its optional masked email, and whether it needs an OTP.
 */
package app.session2

data class GrowthAcceptanceAliasOption(
    val alias: String,
    val maskedEmail: String?,
    val requiresOtp: Boolean,
)
