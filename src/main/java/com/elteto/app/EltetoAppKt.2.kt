package com.elteto.app

import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.normalizeReferralCode
import com.elteto.feature.auth.EmailAuthMessage
import com.elteto.feature.auth.EmailAuthMode
import com.elteto.feature.bootstrap.BootstrapUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Small state accessors and setters used by the app's root composable, plus the helpers that
// request notification permission and open the notification, account and email-authentication routes.
//
// Declared elsewhere and used here:
// fun requestPostNotificationsPermission(launcher: ActivityResultLauncher<String>)
// private fun referralCodeInput(state: State<String>): String
// fun setRootRoute(state: MutableState<RootRoute>, route: RootRoute)
// private fun replaceRootRoute(state: MutableState<RootRoute>, route: RootRoute)
// fun setHomeTab(state: MutableState<HomeTab>, tab: HomeTab)

private fun currentRoute(state: MutableState<RootRoute>): RootRoute = state.value

private fun rootRouteRequestId(state: MutableState<Long>): Long = state.value

private fun setRootRouteRequestId(state: MutableState<Long>, value: Long) {
    state.value = value
}

private fun pendingRoute(state: MutableState<RootRoute>): RootRoute = state.value

private fun bootstrapState(state: MutableState<BootstrapUiState>): BootstrapUiState = state.value

private fun isPendingRouteHandled(state: MutableState<Boolean>): Boolean = state.value

private fun setPendingRouteHandled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun homeTab(state: MutableState<HomeTab>): HomeTab = state.value

private fun accountTabVersion(state: MutableState<Long>): Long = state.value

private fun setAccountTabVersion(state: MutableState<Long>, value: Long) {
    state.value = value
}

private fun emailDraft(state: MutableState<String>): String = state.value

private fun showNotificationPermissionPrimer(state: MutableState<Boolean>): Boolean = state.value

private fun setShowNotificationPermissionPrimer(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun openNotificationsAfterPermissionFlow(state: MutableState<Boolean>): Boolean = state.value

private fun setOpenNotificationsAfterPermissionFlow(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun passwordDraft(state: MutableState<String>): String = state.value

private fun growthReactivation(
    state: MutableState<AppExternalRoute.GrowthReactivation?>,
): AppExternalRoute.GrowthReactivation? = state.value

private fun growthReactivationToken(state: MutableState<String?>): String? = state.value

private fun checkoutPlanId(state: MutableState<String?>): String? = state.value

private fun paywallPresentation(
    state: MutableState<PaywallPresentation>,
): PaywallPresentation = state.value

private fun directConversionSource(
    state: MutableState<DirectConversionEntrySource?>,
): DirectConversionEntrySource? = state.value

private fun recentServerHost(state: MutableState<String?>): String? = state.value

private fun connectedServerId(state: MutableState<String?>): String? = state.value

private fun pendingCount(state: MutableState<Int>): Int = state.value

private fun setPendingCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun recentConnection(
    state: MutableState<RecentServerConnectionRequest?>,
): RecentServerConnectionRequest? = state.value

private fun checkoutPlans(state: MutableState<List<DirectCheckoutPlan>>): List<DirectCheckoutPlan> = state.value

private fun isBootstrapSheetShown(state: MutableState<Boolean>): Boolean = state.value

private fun setBootstrapSheetShown(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun profile(state: MutableState<ProfileInfo?>): ProfileInfo? = state.value

private fun reloadKey(state: MutableState<Long>): Long = state.value

private fun setReloadKey(state: MutableState<Long>, value: Long) {
    state.value = value
}

// Result callback of the notification permission launcher.
private fun onNotificationPermissionResult(
    scope: CoroutineScope,
    container: AppContainer,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    rootRoute: MutableState<RootRoute>,
    granted: Boolean,
) {
    // The flag is cleared before navigating, so a later permission result does not open
    // Notifications a second time. The route opens whether or not permission was granted; without
    // the flag set, the result changes nothing.
    scope.launch {
        if (openNotificationsAfterPermissionFlow(openNotificationsAfterPermissionFlow)) {
            setOpenNotificationsAfterPermissionFlow(openNotificationsAfterPermissionFlow, false)
            setRootRoute(rootRoute, RootRoute.Notifications)
        }
    }
}

/**
 * This reads the flag that requestNotificationPermissionAfterFirstConnect sets once it has decided
 * to ask.
 */
private fun notificationPermissionRequested(state: MutableState<Boolean>): Boolean = state.value

private fun setNotificationPermissionRequested(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun requestNotificationPermissionAfterFirstConnect(
    scope: CoroutineScope,
    notificationPermissionRequested: MutableState<Boolean>,
    container: AppContainer,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (notificationPermissionRequested(notificationPermissionRequested)) {
        return
    }
    // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU). On older
    // releases this returns without setting the requested flag.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        return
    }
    // Set before the coroutine starts, so a second call made while the check is still running
    // returns early. It stays true even when shouldRequestPermission() returns false, so the check
    // runs at most once while this state lives.
    setNotificationPermissionRequested(notificationPermissionRequested, true)
    scope.launch {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return@launch
        }
        val notificationPermissionStateManager = container.notificationPermissionStateManager
        if (notificationPermissionStateManager.shouldRequestPermission()) {
            requestPostNotificationsPermission(notificationPermissionLauncher)
        }
    }
}

private fun openNotificationsWithPermissionContext(
    scope: CoroutineScope,
    container: AppContainer,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    showNotificationPermissionPrimer: MutableState<Boolean>,
    rootRoute: MutableState<RootRoute>,
) {
    scope.launch {
        val notificationPermissionStateManager = container.notificationPermissionStateManager
        // When permission is still needed, the primer is shown first and Notifications opens later
        // from the permission result. Otherwise the route opens straight away.
        if (notificationPermissionStateManager.shouldRequestPermission()) {
            setOpenNotificationsAfterPermissionFlow(openNotificationsAfterPermissionFlow, true)
            setShowNotificationPermissionPrimer(showNotificationPermissionPrimer, true)
        } else {
            setRootRoute(rootRoute, RootRoute.Notifications)
        }
    }
}

private fun openAccountTab(
    accountTabVersion: MutableState<Long>,
    homeTab: MutableState<HomeTab>,
) {
    // Every call bumps the version, even when the tab is already ACCOUNT. So each open changes a
    // value, for example from 4 to 5.
    setAccountTabVersion(accountTabVersion, accountTabVersion(accountTabVersion) + 1)
    setHomeTab(homeTab, HomeTab.ACCOUNT)
}

private fun openEmailAuth(
    pendingRoute: MutableState<RootRoute>,
    referralCodeInput: State<String>,
    currentRoute: MutableState<RootRoute>,
    mode: EmailAuthMode,
    returnTo: RootRoute,
    purpose: EmailAuthPurpose = EmailAuthPurpose.STANDARD,
    returnToken: String? = null,
    returnMessage: EmailAuthMessage? = null,
) {
    // The return route is stored in pendingRoute before EmailAuth is pushed. It is therefore
    // already set when the auth screen appears.
    replaceRootRoute(pendingRoute, returnTo)
    // Only LOGIN carries the typed referral code, normalized. Every other mode passes a null
    // invitation code.
    val invitationCode = if (mode == EmailAuthMode.LOGIN) {
        referralCodeInput(referralCodeInput).normalizeReferralCode()
    } else {
        null
    }
    setRootRoute(
        state = currentRoute,
        route = RootRoute.EmailAuth(
            mode = mode,
            purpose = purpose,
            invitationCode = invitationCode,
            returnToken = returnToken,
            message = returnMessage,
        ),
    )
}

private fun openCheckoutAuthentication(
    pendingRoute: MutableState<RootRoute>,
    referralCodeInput: State<String>,
    currentRoute: MutableState<RootRoute>,
) {
    // Checkout authentication is always a login that returns to Home, tagged with the CHECKOUT
    // purpose. It passes no return token and no message.
    openEmailAuth(
        pendingRoute = pendingRoute,
        referralCodeInput = referralCodeInput,
        currentRoute = currentRoute,
        mode = EmailAuthMode.LOGIN,
        returnTo = RootRoute.Home,
        purpose = EmailAuthPurpose.CHECKOUT,
    )
}

private fun openReactivationAuthentication(
    pendingRoute: MutableState<RootRoute>,
    referralCodeInput: State<String>,
    currentRoute: MutableState<RootRoute>,
) {
    // This is the same login flow as checkout, tagged with the REACTIVATION purpose. It also
    // returns to Home with no token or message.
    openEmailAuth(
        pendingRoute = pendingRoute,
        referralCodeInput = referralCodeInput,
        currentRoute = currentRoute,
        mode = EmailAuthMode.LOGIN,
        returnTo = RootRoute.Home,
        purpose = EmailAuthPurpose.REACTIVATION,
    )
}
