/*
 * Immutable crypto paywall state, where canShowPaywall needs an account with its crypto flag on,
 * no server hiding, and at least one option.
 */
package app.session2

data class CryptoPaywallState(
    val account: CryptoPaywallAccount?,
    val options: List<Any>,
    val hiddenByServer: Boolean,
    val processing: Boolean,
    val notice: PaymentStatus?,
    val noticeMinUsd: String?,
    val prompt: PromptData?
) {
    fun canShowPaywall(): Boolean {
        val acc = account ?: return false
        return acc.cryptoFlagEnabled && !hiddenByServer && options.isNotEmpty()
    }
}
