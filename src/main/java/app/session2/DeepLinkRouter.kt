/*
 * Turns incoming Android intents into app routes and hands them to a router, dropping quick
 * repeats. handleIntent parses either a VIEW intent's data URI or a MAIN intent's string extras,
 * refines a reactivation route's entry source, then calls dispatchRoute. dispatchRoute reads and
 * writes the last route and its time in routeDebounce on every call, and persists a referral code
 * before dispatching it.
 */
package app.session2

import android.content.Intent
import app.storage.BootstrapStore
import app.session2.ActionRunner4
import app.session2.ListDispatchJob
import kotlinx.coroutines.withContext

class DeepLinkRouter(
    private val pendingReferralCodeStore: BootstrapStore,
) {

    private val routeDebounce = ListDispatchJob<Long>(28, false)
    private val router: ActionRunner4<ActionReference> = ActionRunner4(6)
    val events = router.primary

    suspend fun handleIntent(intent: Intent?) {
        if (intent == null) return

        var route: ActionReference? = when (intent.action) {
            Intent.ACTION_VIEW -> {
                ExternalRouteParser.parse(intent.data?.toString())
            }
            Intent.ACTION_MAIN -> {
                // Extract known keys from the intent extras and build a map.
                val params = deepLinkKeys.mapNotNull { key ->
                    intent.getStringExtra(key)?.let { key to it }
                }.toMap().filterKeys { it in ExternalRouteParser.KNOWN_KEYS }

                // Only extras whose key appears both in deepLinkKeys and in the parser's known
                // keys reach parseDeepLink; absent extras are skipped, so an intent without them
                // yields an empty map.
                ExternalRouteParser.parseDeepLink(params)
            }
            else -> null
        }

        if (route != null) {

            // Extract reactivation entry source from intent extra if present
            if (route is GrowthReactivation) {
                // An unknown name makes valueOf throw, which runCatching turns into null, so the
                // route keeps the entry source the parser gave it.
                val entrySource = intent.getStringExtra("com.elteto.android.extra.REACTIVATION_ENTRY_SOURCE")
                    ?.let { runCatching { EntrySource.valueOf(it) }.getOrNull() }
                if (entrySource != null) {
                    route = GrowthReactivation(
                        route.offerId,
                        entrySource,
                    )
                }
            }

            dispatchRoute(route)
        }
    }

    /**
     * Debounces then dispatches a route through the router.
     * A [ReferralCode] is persisted before it is dispatched.
     */
    suspend fun dispatchRoute(route: ActionReference) {
        val now = System.currentTimeMillis()
        val (lastRoute, lastTime) = routeDebounce.target to routeDebounce.payload
        // Ignore the same route repeated within one second.
        if (lastRoute == route && lastTime != null && now - lastTime < 1000L) return
        // Only routes that pass are recorded, so with one route at 0ms, a repeat at 600ms is
        // dropped and one at 1200ms passes because 1200 - 0 is at least 1000.
        routeDebounce.target = route
        routeDebounce.payload = now

        when (route) {
            is ReferralCode -> {
                // Dispatch waits for the write to finish on the store's IO context; if storing
                // throws, the route is not dispatched.
                withContext(pendingReferralCodeStore.ioContext) {
                    pendingReferralCodeStore.storeOwner(route.code)
                }
                router.dispatch(route)
            }
            is GrowthReactivation -> {
                router.dispatch(route)
            }
            is CheckoutReturn -> {
                router.dispatch(route)
            }
        }
    }

    companion object {
        val deepLinkKeys = listOf(
            "cta_deeplink", "deeplink", "deep_link", "cta_url", "url",
        )
    }
}
