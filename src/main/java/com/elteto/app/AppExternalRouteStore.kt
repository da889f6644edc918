/*
 * Turns incoming Android intents into external routes and publishes them on the routes flow.
 * handleIntent parses a view intent's URI, or the known string extras of a main launch intent. For
 * a GrowthReactivation route it may also replace the source with one read from an extra. It then
 * passes the route to handleRoute, which drops routes the delivery gate rejects. It records a
 * referral code as pending and sends every accepted route into the queue behind routes.
 */
package com.elteto.app

import android.content.Intent
import com.elteto.core.storage.PendingReferralCodeStateStore
import kotlinx.coroutines.flow.Flow

class AppExternalRouteStore(
    private val pendingReferralCodeStore: PendingReferralCodeStateStore,
) {
    private val deliveryGate = AppExternalRouteDeliveryGate()
    private val routeChannel = ExternalRouteQueue()

    val routes: Flow<AppExternalRoute> = routeChannel.routes

    suspend fun handleIntent(intent: Intent?) {
        if (intent == null) return

        val route = when (intent.action) {
            Intent.ACTION_VIEW ->
                AppExternalRouteParser.parse(intent.data)

            Intent.ACTION_MAIN ->
                AppExternalRouteParser.parseFcmLaunchExtras(
                    extras = FCM_LAUNCH_EXTRA_KEYS.mapNotNull { key ->
                        val value = intent.getStringExtra(key) ?: return@mapNotNull null
                        key to value
                    }.toMap(),
                )

            else -> null
        } ?: return

        val enrichedRoute = if (route is AppExternalRoute.GrowthReactivation) {
            val source = intent.getStringExtra(EXTRA_REACTIVATION_ENTRY_SOURCE)
                ?.let { raw ->
                    runCatching {
                        ReactivationEntrySource.valueOf(raw)
                    }.getOrNull()
                }
            if (source != null) {
                route.copy(source = source)
            } else {
                route
            }
        } else {
            route
        }
        handleRoute(enrichedRoute)
    }

    suspend fun handleRoute(route: AppExternalRoute) {
        // The gate runs first, so a rejected route neither changes the pending referral code nor
        // reaches the queue.
        if (!deliveryGate.shouldProcess(route)) return

        when (route) {
            is AppExternalRoute.ReferralCode -> {
                // The code is stored before the route is sent, so it is already recorded when
                // collectors of routes receive it.
                pendingReferralCodeStore.setPendingIncomingReferralCode(route.code)
                routeChannel.send(route)
            }

            is AppExternalRoute.GrowthReactivation -> {
                routeChannel.send(route)
            }

            is AppExternalRoute.CheckoutReturn -> {
                routeChannel.send(route)
            }
        }
    }

    companion object {
        /**
         * The extra's value must be the exact, case-sensitive name of a ReactivationEntrySource
         * constant to take effect.
         */
        const val EXTRA_REACTIVATION_ENTRY_SOURCE = "com.elteto.android.extra.REACTIVATION_ENTRY_SOURCE"

        private val FCM_LAUNCH_EXTRA_KEYS = listOf(
            "cta_deeplink",
            "deeplink",
            "deep_link",
            "cta_url",
            "url",
        )
    }
}
