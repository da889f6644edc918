/*
 * Decides whether direct checkout applies to the target session. It starts three loads at once,
 * then checks the remote flag, the storefront profile's guest and email-verified fields, and last
 * the plan list.
 */
package app.session2

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class DirectCheckoutFlagCollector(
    private val source: SnapshotLoader,
    private val cache: DelegatingInvoker,
    private val config: DispatchAdapter,
    private val guard: DelegatingInvoker,
    private val target: CheckoutSession,
) {
    suspend fun collect(): Boolean = coroutineScope {
        val firstDeferred = async { InvokeAsyncCoroutine(source).invoke() }
        val profileDeferred = async { PipelineJob(cache, config).invoke() }
        val secondDeferred = async { DeferredInvoker(guard).invoke() }

        // The profile and flag are awaited before the plan list. A failed gate returns false
        // without awaiting the plan list, but coroutineScope still waits for that child to finish.
        val storefront = profileDeferred.await()
        val firstSnapshot = firstDeferred.await()
        // Comparing with true means a missing key or a non-Boolean value counts as disabled.
        val enabled = firstSnapshot["stripe_direct_app_checkout_enabled"] == true
        if (!enabled || storefront.isGuest == true || storefront.emailVerified != true) {
            return@coroutineScope false
        }

        val stages = secondDeferred.await()
        // Every entry for the target plan is checked for the target variant.
        stages.any { entry -> entry.id == target.planId && entry.options.any { it.variant == target.variant } }
    }
}
