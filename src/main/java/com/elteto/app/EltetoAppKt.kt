package com.elteto.app

import com.elteto.core.model.SessionState
import com.elteto.core.model.normalizeReferralCode
import com.elteto.feature.auth.EmailAuthMode

private const val REFERRAL_LOG_TAG = "EltetoReferral"

const val SESSION_STOP_FAILED_TAG = "elteto.session.stop_failed"

const val SESSION_STOP_FAILED_DISMISS_TAG = "elteto.session.stop_failed.dismiss"

internal fun reactivationRouteDisposition(
    distributionChannel: String,
    remoteFlagEnabled: Boolean?,
    rootRoute: RootRoute,
    brandSplashVisible: Boolean,
    higherPriorityFlowActive: Boolean = false,
): ReactivationRouteDisposition = when {
    // Any channel other than "direct" (case-insensitive), or a flag that is explicitly false,
    // drops the route for good.
    !distributionChannel.equals("direct", ignoreCase = true) ||
        remoteFlagEnabled == false -> ReactivationRouteDisposition.DROP
    // A null flag means it is not yet known, so the decision waits rather than drops.
    remoteFlagEnabled == null || brandSplashVisible || higherPriorityFlowActive -> ReactivationRouteDisposition.WAIT
    else -> when (rootRoute) {
        RootRoute.Home,
        RootRoute.Notifications -> ReactivationRouteDisposition.OPEN
        RootRoute.Bootstrap,
        RootRoute.Privacy,
        RootRoute.Onboarding,
        is RootRoute.EmailAuth,
        is RootRoute.ReferralBind -> ReactivationRouteDisposition.WAIT
    }
}

/**
 * A null source never outranks.
 */
internal fun directPremiumSheetOutranksReactivation(entrySource: DirectConversionEntrySource?): Boolean =
    entrySource in setOf(
        DirectConversionEntrySource.TRAFFIC_EXHAUSTED,
        DirectConversionEntrySource.CONNECT_BLOCKED,
    )

internal fun shouldPresentReactivationDialog(
    state: ReactivationUiState,
    rootRoute: RootRoute,
    higherPriorityFlowActive: Boolean,
): Boolean =
    state.isPresented &&
        state.stage != ReactivationStage.IDLE &&
        !higherPriorityFlowActive &&
        rootRoute in setOf(RootRoute.Home, RootRoute.Notifications)

internal fun resolvePendingReferralPresentation(
    currentRoute: RootRoute,
    currentBackRoute: RootRoute,
    sessionState: SessionState,
    referralCode: String,
): TransientRoutePresentation? {
    // Referral screens are not shown over setup routes; null means nothing is presented now.
    if (currentRoute == RootRoute.Bootstrap || currentRoute == RootRoute.Privacy || currentRoute == RootRoute.Onboarding) {
        return null
    }

    return TransientRoutePresentation(
        route = if (sessionState is SessionState.Authenticated) {
            RootRoute.ReferralBind(referralCode)
        } else {
            RootRoute.EmailAuth(
                mode = EmailAuthMode.LOGIN,
                referralCode = referralCode,
            )
        },
        backRoute = resolveTransientBackRoute(
            currentRoute = currentRoute,
            currentBackRoute = currentBackRoute,
        ),
    )
}

/**
 * A code that normalizes to null leads to Home.
 */
internal fun resolvePostLoginRoute(
    pendingReferralCode: String?,
): RootRoute = normalizeReferralCode(pendingReferralCode)
    ?.let(RootRoute::ReferralBind)
    ?: RootRoute.Home

private fun resolveTransientBackRoute(
    currentRoute: RootRoute,
    currentBackRoute: RootRoute,
): RootRoute = when (currentRoute) {
    // When already on a transient route, its existing back route is reused, so back never returns
    // to another referral or auth screen. Setup routes fall back to Home.
    RootRoute.Bootstrap,
    RootRoute.Privacy,
    RootRoute.Onboarding ,
     -> RootRoute.Home
    is RootRoute.EmailAuth,
    is RootRoute.ReferralBind ,
     -> currentBackRoute
    else -> currentRoute
}
