/*
 * Builds the crypto paywall account view from the remote feature flags and the local profile. It
 * also updates the profile cache with that local profile as a side effect. Text values are trimmed
 * and lowercased with Locale.ROOT before they are compared or stored.
 */
package app.session2

import app.model.PremiumAccessSource
import java.util.Locale
import kotlinx.coroutines.coroutineScope

class BuildPaywallStateCoroutine(private val container: AppContainer) {
    suspend operator fun invoke(): CryptoPaywallAccount = coroutineScope {
        val remote = container.remoteFlags.get()
        val local = container.profileRepository.get()
        container.profileCache.update(local)
        // A flag is on only if its value is exactly true, so a missing entry counts as off.
        val remoteCryptoEnabled = remote.featureFlags["crypto_payment_enabled"] == true
        val lifetimePlanEnabled = remote.featureFlags["lifetime_plan_enabled"] == true
        // A guest never counts as verified; an isGuest of null is treated as not a guest.
        val emailVerified = local.isGuest != true && local.emailVerified == true
        val storedCardStatus = local.extraFields["stripe_card_subscription_status"]
            ?.trim()
            ?.lowercase(Locale.ROOT)
        // For example, a raw source of " Paid " becomes "paid" and grants access.
        val premiumActive = local.isLifetime ||
            local.premiumAccessSourceRaw?.trim()?.lowercase(Locale.ROOT) == "paid" ||
            local.premiumAccessSource == PremiumAccessSource.BACKEND_PLAN
        // A lifetime account gets a null end date.
        val subscriptionEndsAt = local.planExpiresAt.takeUnless { local.isLifetime }
        val canOfferLifetime = lifetimePlanEnabled && !local.isLifetime
        CryptoPaywallAccount(
            isCryptoPaymentEnabled = remoteCryptoEnabled,
            isEmailVerified = emailVerified,
            storedCardSubscriptionStatus = storedCardStatus,
            hasPremiumAccess = premiumActive,
            subscriptionEndsAt = subscriptionEndsAt,
            isLifetimeOfferEligible = canOfferLifetime,
            premiumPaidProvider = local.premiumPaidProvider?.trim()?.lowercase(Locale.ROOT),
            isLifetime = local.isLifetime,
        )
    }
}
