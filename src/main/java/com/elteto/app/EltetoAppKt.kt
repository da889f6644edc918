/*
 * Holds the routing, paywall and notice helpers used by the app's root screen; they read and write
 * Compose state holders passed in by the caller rather than owning any state. Route helpers decide
 * whether reactivation opens, waits or is dropped, and where referral and sign-in screens lead and
 * return to. The direct premium flow is shared by openPremiumPaywall, launchDirectPremiumPlanLoad
 * and dismissDirectPremiumFlow through a load generation counter and a session authority key.
 * openPremiumPaywall bumps the generation before it starts a load, and dismissal bumps it again,
 * so any coroutine holding an older generation drops its result.
 */
package com.elteto.app

import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import com.elteto.core.model.normalizeReferralCode
import com.elteto.feature.auth.EmailAuthMessage
import com.elteto.feature.auth.EmailAuthMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Same string as the test tag set literally on the notice Surface below, so UI tests can find the
 * banner through this constant.
 */
const val SESSION_STOP_FAILED_TAG = "elteto.session.stop_failed"

const val SESSION_STOP_FAILED_DISMISS_TAG = "elteto.session.stop_failed.dismiss"

/**
 * Checks run in a fixed order: DROP conditions first, then WAIT conditions, then the route.
 * Example: channel "Direct" with flag true, splash hidden, no other flow, route Home gives OPEN;
 * the same with a null flag gives WAIT; channel "store" gives DROP whatever the flag.
 */
internal fun reactivationRouteDisposition(
    distributionChannel: String,
    remoteFlagEnabled: Boolean?,
    rootRoute: RootRoute,
    brandSplashVisible: Boolean,
    higherPriorityFlowActive: Boolean = false,
): ReactivationRouteDisposition = when {
    // The channel comparison ignores case, so "DIRECT" also passes; an explicit false flag drops
    // reactivation even on the direct channel.
    !distributionChannel.equals("direct", ignoreCase = true) ||
        remoteFlagEnabled == false -> ReactivationRouteDisposition.DROP
    // A null flag, a visible brand splash or a higher priority flow defers the decision instead of
    // dropping it, so a later call can still open.
    remoteFlagEnabled == null || brandSplashVisible || higherPriorityFlowActive -> ReactivationRouteDisposition.WAIT
    else -> when (rootRoute) {
        // Only the two main screens can host reactivation.
        RootRoute.Home,
        RootRoute.Notifications -> ReactivationRouteDisposition.OPEN
        // The when has no else branch, so a new RootRoute case must be placed here explicitly
        // before this compiles.
        RootRoute.Bootstrap,
        RootRoute.Privacy,
        RootRoute.Onboarding,
        is RootRoute.EmailAuth,
        is RootRoute.ReferralBind -> ReactivationRouteDisposition.WAIT
    }
}

/**
 * Only the traffic exhausted and connect blocked sources outrank reactivation; every other source,
 * and null, returns false.
 */
internal fun directPremiumSheetOutranksReactivation(entrySource: DirectConversionEntrySource?): Boolean =
    entrySource in setOf(
        DirectConversionEntrySource.TRAFFIC_EXHAUSTED,
        DirectConversionEntrySource.CONNECT_BLOCKED,
    )

/**
 * While a purchase is in progress the premium sheet cannot be closed; a swipe only hides it.
 */
internal fun directPremiumSheetHoldsDismissal(stage: DirectPurchaseStage): Boolean = stage.isPurchaseActive

/**
 * All four conditions must hold; for example a presented state whose stage is still IDLE returns
 * false, as does any route other than Home or Notifications.
 */
internal fun shouldPresentReactivationDialog(
    state: ReactivationUiState,
    rootRoute: RootRoute,
    higherPriorityFlowActive: Boolean,
): Boolean =
    state.isPresented &&
        state.stage != ReactivationStage.IDLE &&
        !higherPriorityFlowActive &&
        rootRoute in setOf(RootRoute.Home, RootRoute.Notifications)

/**
 * Returns null on the setup routes so the caller can keep the referral pending and try again
 * later. Elsewhere a signed-in session goes straight to binding the code, and any other session
 * goes to login with the code prefilled.
 */
internal fun resolvePendingReferralPresentation(
    currentRoute: RootRoute,
    currentBackRoute: RootRoute,
    sessionState: SessionState,
    referralCode: String,
): TransientRoutePresentation? {
    if (currentRoute == RootRoute.Bootstrap || currentRoute == RootRoute.Privacy || currentRoute == RootRoute.Onboarding) {
        return null
    }

    // The back route is resolved from the current position, so closing the referral screen lands
    // somewhere other than a setup screen or another transient screen.
    return TransientRoutePresentation(
        route = if (sessionState is SessionState.Authenticated) {
            RootRoute.ReferralBind(referralCode)
        } else {
            RootRoute.EmailAuth(
                mode = EmailAuthMode.LOGIN,
                initialReferralCode = referralCode,
            )
        },
        backRoute = resolveTransientBackRoute(
            currentRoute = currentRoute,
            currentBackRoute = currentBackRoute,
        ),
    )
}

/**
 * When normalizeReferralCode yields null, the user lands on Home; otherwise on binding the
 * normalized code.
 */
internal fun resolvePostLoginRoute(
    pendingReferralCode: String?,
): RootRoute = normalizeReferralCode(pendingReferralCode)
    ?.let(RootRoute::ReferralBind)
    ?: RootRoute.Home

/**
 * Setup routes fall back to Home. When the user is already on a transient route, its existing back
 * route is reused, so stacking one transient screen on another never returns to the first.
 * Example: from Notifications the back route is Notifications; from EmailAuth whose back route is
 * Home it stays Home.
 */
private fun resolveTransientBackRoute(
    currentRoute: RootRoute,
    currentBackRoute: RootRoute,
): RootRoute = when (currentRoute) {
    RootRoute.Bootstrap,
    RootRoute.Privacy,
    RootRoute.Onboarding ,
     -> RootRoute.Home
    is RootRoute.EmailAuth,
    is RootRoute.ReferralBind ,
     -> currentBackRoute
    else -> currentRoute
}

/**
 * Asks for POST_NOTIFICATIONS after the first connect, at most once while [hasRequestedPermission]
 * lives. On releases before Android 13 (TIRAMISU) it is no runtime permission, so nothing happens.
 */
internal suspend fun requestNotificationPermissionIfNeeded(
    hasRequestedPermission: MutableState<Boolean>,
    container: AppContainer,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (hasRequestedPermission.value || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
    // Set before the check runs, so a second call made meanwhile returns early. It stays true even
    // when shouldRequestPermission() returns false, so the check runs at most once.
    hasRequestedPermission.value = true
    // The state manager has the last word; when it declines, nothing is launched but the flag
    // above stays set.
    if (container.notificationPermissionStateManager.shouldRequestPermission()) {
        requestPostNotificationsPermission(launcher)
    }
}

/**
 * The route change happens inside the launched coroutine, after shouldRequestPermission returns,
 * not at the time of the call. When a request is due, Notifications is not opened yet: two flags
 * show the primer and mark that Notifications should open once the permission flow ends.
 */
internal fun openNotificationsWithPermissionContext(
    coroutineScope: CoroutineScope,
    container: AppContainer,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    showNotificationPermissionPrimer: MutableState<Boolean>,
    currentRoute: MutableState<RootRoute>,
) {
    coroutineScope.launch {
        if (container.notificationPermissionStateManager.shouldRequestPermission()) {
            openNotificationsAfterPermissionFlow.value = true
            showNotificationPermissionPrimer.value = true
        } else {
            currentRoute.value = RootRoute.Notifications
        }
    }
}

/**
 * Extension form of the function above, with the receiver scope used as the coroutine scope.
 */
internal fun CoroutineScope.launchNotificationPermissionFlow(
    container: AppContainer,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    showNotificationPermissionPrimer: MutableState<Boolean>,
    rootRoute: MutableState<RootRoute>,
) = openNotificationsWithPermissionContext(this, container, openNotificationsAfterPermissionFlow, showNotificationPermissionPrimer, rootRoute)

internal fun openAccountTab(
    accountRefreshSignal: MutableState<Long>,
    selectedTab: MutableState<HomeTab>,
) {
    // Every call bumps the signal, even when the tab is already ACCOUNT. So each open changes a
    // value, for example from 4 to 5.
    accountRefreshSignal.value += 1
    selectedTab.value = HomeTab.ACCOUNT
}

internal fun openEmailAuth(
    authBackRoute: MutableState<RootRoute>,
    pendingIncomingReferralCode: State<String?>,
    rootRoute: MutableState<RootRoute>,
    mode: EmailAuthMode = EmailAuthMode.LOGIN,
    backRoute: RootRoute = RootRoute.Home,
    purpose: EmailAuthPurpose = EmailAuthPurpose.STANDARD,
) {
    // The back route is stored before EmailAuth is pushed, so it is already set when the auth
    // screen appears. Only LOGIN carries the pending referral code, normalized.
    authBackRoute.value = backRoute
    // Callers that pass no purpose get STANDARD; the back route set just above pairs with this
    // push.
    rootRoute.value = RootRoute.EmailAuth(
        mode = mode,
        purpose = purpose,
        initialReferralCode = if (mode == EmailAuthMode.LOGIN) normalizeReferralCode(pendingIncomingReferralCode.value) else null,
    )
}

/**
 * Checkout authentication is always a login that returns to Home, tagged with the CHECKOUT
 * purpose.
 */
internal fun openCheckoutAuthentication(
    authBackRoute: MutableState<RootRoute>,
    pendingIncomingReferralCode: State<String?>,
    rootRoute: MutableState<RootRoute>,
) = openEmailAuth(authBackRoute, pendingIncomingReferralCode, rootRoute, EmailAuthMode.LOGIN, RootRoute.Home, EmailAuthPurpose.CHECKOUT)

/**
 * The same login flow as checkout, tagged with the REACTIVATION purpose.
 */
internal fun openReactivationSignIn(
    authBackRoute: MutableState<RootRoute>,
    pendingIncomingReferralCode: State<String?>,
    rootRoute: MutableState<RootRoute>,
) = openEmailAuth(authBackRoute, pendingIncomingReferralCode, rootRoute, EmailAuthMode.LOGIN, RootRoute.Home, EmailAuthPurpose.REACTIVATION)

/**
 * The caller must already have stored expectedGeneration in directPremiumLoadGeneration and
 * captured expectedAuthorityKey from the current session. Loading is set to true synchronously,
 * before the coroutine starts, so the sheet shows loading at once.
 */
internal fun launchDirectPremiumPlanLoad(
    coroutineScope: CoroutineScope,
    container: AppContainer,
    directPremiumLoadGeneration: MutableState<Long>,
    activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    activeDirectReturnServerId: MutableState<String?>,
    directPremiumProfile: MutableState<ProfileInfo?>,
    directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoading: MutableState<Boolean>,
    expectedGeneration: Long,
    expectedAuthorityKey: String,
) {
    directPremiumPlansLoading.value = true
    coroutineScope.launch {
        // The profile is fetched and synced to the subscription repository before plans load; a
        // throw at any of the three steps fails the whole result.
        val result = runCatching {
            val profile = container.profileRepository.fetchProfile()
            container.subscriptionRepository.syncProfile(profile)
            profile to container.directPayment.loadPlans()
        }
        // A newer load has started meanwhile; its result wins.
        if (expectedGeneration != directPremiumLoadGeneration.value) return@launch
        // The session changed while loading: drop the direct premium flow altogether.
        if (expectedAuthorityKey != directPurchaseAuthorityKey(container.sessionRepository.sessionState.value)) {
            // Clearing the source and return server as well closes the sheet, not just its
            // contents.
            directPremiumProfile.value = null
            directPremiumPlans.value = emptyList()
            directPremiumPlansLoading.value = false
            activeDirectPremiumSource.value = null
            activeDirectReturnServerId.value = null
            return@launch
        }
        // Plans with no purchasable options are dropped; a failure leaves no profile and no plans.
        directPremiumProfile.value = result.getOrNull()?.first
        // Example: plans A with two options and B with none give just [A]; on failure getOrNull is
        // null, orEmpty gives an empty list and the filter keeps nothing.
        directPremiumPlans.value = result.getOrNull()?.second.orEmpty().filter { it.options.isNotEmpty() }
        directPremiumPlansLoading.value = false
    }
}

/**
 * Picks one of three outcomes: the direct premium sheet, the store paywall, or, when neither is
 * allowed, the Account tab on Home.
 */
internal fun openPremiumPaywall(
    reactivationFlowViewModel: ReactivationFlowViewModel,
    coroutineScope: CoroutineScope,
    directCheckoutFlagEnabled: State<Boolean>,
    activePaywallPresentation: MutableState<PaywallPresentation?>,
    activeDirectReturnServerId: MutableState<String?>,
    activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    directPremiumLoadGeneration: MutableState<Long>,
    sessionState: State<SessionState>,
    directPremiumProfile: MutableState<ProfileInfo?>,
    directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoading: MutableState<Boolean>,
    growthConversionLadderEnabled: State<Boolean>,
    container: AppContainer,
    rootRoute: MutableState<RootRoute>,
    accountRefreshSignal: MutableState<Long>,
    selectedTab: MutableState<HomeTab>,
    context: PaywallContext,
    paywallEntryMode: PaywallEntryMode = PaywallEntryMode.MANUAL,
    explicitDirectConversionEntrySource: DirectConversionEntrySource? = null,
    growthReturnServerId: String? = null,
) {
    // An explicit source wins over the context mapping. HEAVY_TRAFFIC, BOOST_EXPIRED and DEFAULT
    // all map to ACCOUNT.
    val source = explicitDirectConversionEntrySource ?: when (context) {
        PaywallContext.DEFAULT -> DirectConversionEntrySource.ACCOUNT
        PaywallContext.ONBOARDING -> DirectConversionEntrySource.ONBOARDING_SOFT
        PaywallContext.TRAFFIC_EXHAUSTED -> DirectConversionEntrySource.TRAFFIC_EXHAUSTED
        PaywallContext.HEAVY_TRAFFIC -> DirectConversionEntrySource.ACCOUNT
        PaywallContext.BOOST_EXPIRED -> DirectConversionEntrySource.ACCOUNT
        PaywallContext.PROMO_EXPIRED -> DirectConversionEntrySource.PROMO_EXPIRED
    }
    // Nothing is changed while reactivation holds the screen: no presentation, state or analytics.
    if (!shouldOpenDirectPremiumDuringReactivation(source, reactivationFlowViewModel.uiState.value.isCommercialFlowActive)) return
    val channel = DistributionChannel.value
    if (shouldUseDirectPremiumSheet(channel, BuildConfig.ENABLE_EXTERNAL_CHECKOUT, directCheckoutFlagEnabled.value)) {
        // The store paywall presentation is cleared so only the direct sheet is shown.
        activePaywallPresentation.value = null
        activeDirectReturnServerId.value = growthReturnServerId
        activeDirectPremiumSource.value = source
        // Tracked once per opening, before any plan data arrives.
        EltetoAnalyticsDirectConversionAnalytics.track(
            DirectConversionEvent(name = DirectConversionEventName.PAYWALL_VIEW, entrySource = source),
        )
        // The new generation invalidates any older plan load and any older ladder job still
        // waiting; the authority is captured now so both can detect a session change.
        val generation = directPremiumLoadGeneration.value + 1
        directPremiumLoadGeneration.value = generation
        val authorityKey = directPurchaseAuthorityKey(sessionState.value)
        // Profile and plans from an earlier opening are cleared, so stale data is not shown while
        // the new load runs.
        directPremiumProfile.value = null
        directPremiumPlans.value = emptyList()
        if (growthConversionLadderEnabled.value) {
            coroutineScope.launch {
                // The snapshot call can suspend, so the checks below run against the state after
                // it returns. The paywall is marked presented only if this is still the newest
                // opening, the session authority is unchanged and the sheet has not been
                // dismissed.
                val trafficState = container.trafficSyncRepository.snapshot()
                if (generation == directPremiumLoadGeneration.value &&
                    authorityKey == directPurchaseAuthorityKey(container.sessionRepository.sessionState.value) &&
                    activeDirectPremiumSource.value != null
                ) {
                    container.growthLifecycleCoordinator.markPaywallPresented(context, trafficState.cachedTrafficStateVersion)
                }
            }
        }
        // Receives the same generation and authority key as the ladder job, so a later opening or
        // a dismissal invalidates both.
        launchDirectPremiumPlanLoad(
            coroutineScope, container, directPremiumLoadGeneration, activeDirectPremiumSource, activeDirectReturnServerId,
            directPremiumProfile, directPremiumPlans, directPremiumPlansLoading, generation, authorityKey,
        )
    } else if (!shouldOpenStorePaywall(BuildConfig.ENABLE_PLAY_PAYWALL, channel)) {
        // Neither checkout path is available, so the user is sent to the Account tab, which also
        // bumps its refresh signal.
        activePaywallPresentation.value = null
        rootRoute.value = RootRoute.Home
        openAccountTab(accountRefreshSignal, selectedTab)
    } else {
        // Store paywall path: the presentation carries the original context and entry mode, not
        // the mapped source.
        activePaywallPresentation.value = PaywallPresentation(context = context, entryMode = paywallEntryMode)
    }
}

/**
 * Closes the direct flow and invalidates any in-flight load, so a late result cannot reopen it. A
 * sheet that was open counts as a declined paywall for the ladder; its report failure is ignored.
 */
internal fun dismissDirectPremiumFlow(
    directPurchaseFlowViewModel: DirectPurchaseFlowViewModel,
    coroutineScope: CoroutineScope,
    directPremiumLoadGeneration: MutableState<Long>,
    activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    activeDirectReturnServerId: MutableState<String?>,
    directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
    directPremiumPlansLoading: MutableState<Boolean>,
    directPremiumProfile: MutableState<ProfileInfo?>,
    growthConversionLadderEnabled: State<Boolean>,
    container: AppContainer,
) {
    // Read before the source is cleared below; afterwards it would always be false.
    val wasOpen = activeDirectPremiumSource.value != null
    // Any pending plan load or ladder job holds the old generation, so its result is dropped when
    // it compares against this new value.
    directPremiumLoadGeneration.value += 1
    activeDirectPremiumSource.value = null
    activeDirectReturnServerId.value = null
    directPremiumPlans.value = emptyList()
    directPremiumPlansLoading.value = false
    directPremiumProfile.value = null
    // Any purchase still pending in the view model is abandoned along with the sheet.
    directPurchaseFlowViewModel.abandonPendingPurchase()
    if (wasOpen && growthConversionLadderEnabled.value) {
        // Reported only when a sheet was actually open, so repeated dismissals report once.
        coroutineScope.launch { runCatching { container.growthLifecycleCoordinator.completePaywall(false) } }
    }
}

/**
 * Full-width error banner padded by the top safe drawing inset, so it sits below the status bar.
 * The text takes weight 1f, which pushes the dismiss button to the end of the row.
 */
@Composable
fun SessionStopFailedNotice(
    appLanguage: AppLanguage,
    onDismiss: () -> Unit,
) {
    Surface(
        color = MaterialTheme.colorScheme.errorContainer,
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
            .testTag("elteto.session.stop_failed"),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = appLocalizedString(
                    appLanguage,
                    english = "Could not disconnect VPN. Please try again.",
                    arabic = "تعذر قطع اتصال VPN. يرجى المحاولة مرة أخرى.",
                    chinese = "断开失败，请重试",
                    persian = "قطع اتصال VPN ممکن نشد. دوباره تلاش کنید.",
                    turkish = "VPN bağlantısı kesilemedi. Lütfen tekrar deneyin.",
                ),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("elteto.session.stop_failed.dismiss"),
            ) {
                // Positional arguments follow the same language order as the named ones above:
                // English, Arabic, Chinese, Persian, Turkish.
                Text(appLocalizedString(appLanguage, "Dismiss", "إخفاء", "关闭", "بستن", "Kapat"))
            }
        }
    }
}

/**
 * Only the exact reason "session_expired" gives the expiry message; any other reason gives the
 * linked-account message.
 */
fun loginRequiredNotice(reason: String): EmailAuthMessage.Localized {
    return if (reason == "session_expired") {
        EmailAuthMessage.Localized(
            english = "Your session has expired. Please sign in again.",
            arabic = "انتهت صلاحية تسجيل دخولك. يرجى تسجيل الدخول مرة أخرى.",
            chinese = "登录已过期，请重新登录。",
            persian = "نشست شما منقضی شده است. لطفاً دوباره وارد شوید.",
            turkish = "Oturumunuzun süresi doldu. Lütfen tekrar giriş yapın.",
        )
    } else {
        EmailAuthMessage.Localized(
            english = "This device is linked to an email account. Sign in with an email code to continue.",
            arabic = "هذا الجهاز مرتبط بحساب بريد إلكتروني. سجّل الدخول برمز البريد للمتابعة.",
            chinese = "此设备已关联邮箱账号，请使用邮箱验证码登录后继续。",
            persian = "این دستگاه به یک حساب ایمیل متصل است. برای ادامه با کد ایمیل وارد شوید.",
            turkish = "Bu cihaz bir e-posta hesabına bağlı. Devam etmek için e-posta koduyla giriş yapın.",
        )
    }
}
