/*
 * Bundles account flags and optional strings into one internal value, with a shared set of card
 * subscription statuses.
 */
package app.session2

internal data class CryptoPaywallAccount(
    val cryptoFlagEnabled: Boolean,
    val verifiedAccount: Boolean,
    val cardSubscriptionStatus: String?,
    val premiumActive: Boolean,
    val premiumExpiresAt: String?,
    val lifetimeEligible: Boolean,
    val premiumPaidProvider: String?,
    val isLifetime: Boolean,
) {
    companion object {
        /**
         * Set.contains compares strings with equals, so matching is exact and case-sensitive.
         */
        val ACTIVE_SUBSCRIPTION_STATUSES = setOf("active", "past_due")
    }
}
