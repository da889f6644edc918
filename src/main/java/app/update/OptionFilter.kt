/*
 * Chooses which crypto payment options an account may see: none for lifetime accounts, otherwise a
 * decision per option.
 */
package app.update

import app.billing.CryptoOption
import app.session2.CryptoPaywallAccount

internal fun filterCryptoOptions(account: CryptoPaywallAccount, options: List<CryptoOption>): List<CryptoOption> {
    if (account.isLifetime) { return emptyList() }
    // The lifetime variant needs lifetimeEligible, and every other variant is hidden while the
    // card subscription status is active.
    return options.filter { option ->
        if (option.variant == "crypto_lifetime") account.lifetimeEligible
        else account.cardSubscriptionStatus !in CryptoPaywallAccount.ACTIVE_SUBSCRIPTION_STATUSES
    }
}
