/*
 * Bundles the lifetime paywall's account, plans snapshot, processing flag, notice and prompt.
 */
package app.session2

import app.billing.LifetimePlan
import app.billing.LifetimePlansSnapshot

data class LifetimePaywallState(
    val account: CryptoPaywallAccount?,
    val plans: LifetimePlansSnapshot,
    val processing: Boolean,
    val notice: LifetimeInfo?,
    val prompt: PromptData?
) {
    /**
     * This is null when the account is null or lifetimeEligible is not true. Otherwise it is the
     * snapshot's lifetime plan, which can itself be null.
     */
    val eligiblePlan: LifetimePlan?
        get() = plans.lifetime?.takeIf { account?.lifetimeEligible == true }
}
