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
import com.elteto.feature.bootstrap.BootstrapUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/**
 * Loads the profile and the checkout plans off the caller's thread. The result is applied only if
 * no newer load started and the session authority is unchanged.
 */
private fun launchDirectPremiumPlanLoad(
    scope: CoroutineScope,
    isDirectPremiumPlansLoadingState: MutableState<Boolean>,
    container: AppContainer,
    directPremiumLoadGenerationState: MutableState<Long>,
    directPremiumProfileState: MutableState<ProfileInfo?>,
    directPremiumPlansState: MutableState<List<DirectCheckoutPlan>>,
    activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    activeDirectReturnServerIdState: MutableState<String?>,
    expectedGeneration: Long,
    expectedAuthorityKey: String,
) {
    // Set before launching, so the loading flag is already true when this function returns.
    setDirectPremiumPlansLoading(isDirectPremiumPlansLoadingState, true)
    scope.launch {
        // Any failure in fetching, syncing or loading plans becomes a failed result, so the sheet
        // shows empty plans instead of the coroutine failing.
        val result = runCatching {
            val profile = container.profileRepository.fetchProfile()
            // The fetched profile is synced before plans are requested; a sync failure skips plan
            // loading entirely.
            container.subscriptionRepository.syncProfile(profile)
            profile to loadPlans(container.directPayment)
        }
        // A newer load has started meanwhile; its result wins.
        if (expectedGeneration != getDirectPremiumLoadGeneration(directPremiumLoadGenerationState)) {
            return@launch
        }
        // The session changed while loading: drop the direct premium flow altogether.
        if (expectedAuthorityKey != directPurchaseAuthorityKey(container.sessionRepository.sessionState.value)) {
            // Unlike a plain failure, which keeps the sheet open with no plans, this also clears
            // the source and return server, closing the flow.
            setDirectPremiumProfile(directPremiumProfileState, null)
            setDirectPremiumPlans(directPremiumPlansState, emptyList())
            setDirectPremiumPlansLoading(isDirectPremiumPlansLoadingState, false)
            setActiveDirectPremiumSource(activeDirectPremiumSourceState, null)
            setActiveDirectReturnServerId(activeDirectReturnServerIdState, null)
            return@launch
        }
        if (result.isSuccess) {
            val (profile, plans) = result.getOrThrow()
            setDirectPremiumProfile(directPremiumProfileState, profile)
            // Plans with no purchasable options are dropped; if every plan lacks options, the list
            // ends up empty.
            setDirectPremiumPlans(directPremiumPlansState, plans.filter { it.options.isNotEmpty() })
        } else {
            setDirectPremiumProfile(directPremiumProfileState, null)
            setDirectPremiumPlans(directPremiumPlansState, emptyList())
        }
        setDirectPremiumPlansLoading(isDirectPremiumPlansLoadingState, false)
    }
}

private fun retryDirectPremiumPlanLoad(
    directPremiumLoadGeneration: MutableState<Long>,
    sessionState: State<SessionState>,
    scope: CoroutineScope,
    isDirectPremiumPlansLoadingState: MutableState<Boolean>,
    container: AppContainer,
    directPremiumProfileState: MutableState<ProfileInfo?>,
    directPremiumPlansState: MutableState<List<DirectCheckoutPlan>>,
    activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    activeDirectReturnServerIdState: MutableState<String?>,
) {
    // Bumping the generation first makes any still-running load discard its result.
    setDirectPremiumLoadGeneration(directPremiumLoadGeneration, getDirectPremiumLoadGeneration(directPremiumLoadGeneration) + 1)
    launchDirectPremiumPlanLoad(
        scope = scope,
        isDirectPremiumPlansLoadingState = isDirectPremiumPlansLoadingState,
        container = container,
        directPremiumLoadGenerationState = directPremiumLoadGeneration,
        directPremiumProfileState = directPremiumProfileState,
        directPremiumPlansState = directPremiumPlansState,
        activeDirectPremiumSourceState = activeDirectPremiumSourceState,
        activeDirectReturnServerIdState = activeDirectReturnServerIdState,
        expectedGeneration = getDirectPremiumLoadGeneration(directPremiumLoadGeneration),
        expectedAuthorityKey = directPurchaseAuthorityKey(readSessionState(sessionState)),
    )
}

private fun openPremiumPaywall(
    model: ReactivationFlowViewModel,
    scope: CoroutineScope,
    directPremiumEnabled: State<Boolean>,
    paywallPresentationState: MutableState<PaywallPresentation?>,
    activeDirectReturnServerIdState: MutableState<String?>,
    activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    directPremiumLoadGenerationState: MutableState<Long>,
    sessionState: State<SessionState>,
    directPremiumProfileState: MutableState<ProfileInfo?>,
    directPremiumPlansState: MutableState<List<DirectCheckoutPlan>>,
    isDirectPremiumPlansLoadingState: MutableState<Boolean>,
    growthTrackingEnabled: State<Boolean>,
    container: AppContainer,
    rootRouteState: MutableState<RootRoute>,
    accountTabRequestState: MutableState<Long>,
    homeTabState: MutableState<HomeTab>,
    paywallContext: PaywallContext,
    paywallEntryMode: PaywallEntryMode = PaywallEntryMode.MANUAL,
    explicitDirectConversionEntrySource: DirectConversionEntrySource? = null,
    growthReturnServerId: String? = null,
) {
    // An explicit source always wins; otherwise HEAVY_TRAFFIC and BOOST_EXPIRED share ACCOUNT with
    // DEFAULT.
    val directConversionEntrySource = explicitDirectConversionEntrySource ?: when (paywallContext) {
        PaywallContext.DEFAULT -> DirectConversionEntrySource.ACCOUNT
        PaywallContext.ONBOARDING -> DirectConversionEntrySource.ONBOARDING_SOFT
        PaywallContext.TRAFFIC_EXHAUSTED -> DirectConversionEntrySource.TRAFFIC_EXHAUSTED
        PaywallContext.HEAVY_TRAFFIC -> DirectConversionEntrySource.ACCOUNT
        PaywallContext.BOOST_EXPIRED -> DirectConversionEntrySource.ACCOUNT
        PaywallContext.PROMO_EXPIRED -> DirectConversionEntrySource.PROMO_EXPIRED
    }
    if (!shouldOpenDirectPremiumDuringReactivation(
            source = directConversionEntrySource,
            commercialFlowActive = model.uiState.value.isCommercialFlowActive(),
        )
    ) {
        // Nothing is changed here: no presentation, state or analytics.
        return
    }
    val channel = DistributionChannel.value
    if (shouldUseDirectPremiumSheet(channel, paywallEnabled = true, directPremiumEnabled = isDirectPremiumEnabled(directPremiumEnabled))) {
        setPaywallPresentation(paywallPresentationState, null)
        setActiveDirectReturnServerId(activeDirectReturnServerIdState, growthReturnServerId)
        // Must precede the tracking call, which reads the source back from this state.
        setActiveDirectPremiumSource(activeDirectPremiumSourceState, directConversionEntrySource)
        EltetoAnalyticsDirectConversionAnalytics.track(
            DirectConversionEvent(
                name = DirectConversionEventName.PAYWALL_VIEW,
                entrySource = getActiveDirectPremiumSource(activeDirectPremiumSourceState),
            ),
        )
        // The new generation invalidates both any older plan load and any older growth job still
        // waiting.
        val generation = getDirectPremiumLoadGeneration(directPremiumLoadGenerationState) + 1
        setDirectPremiumLoadGeneration(directPremiumLoadGenerationState, generation)
        // Captured now so both coroutines can detect a session change while they run.
        val authorityKey = directPurchaseAuthorityKey(readSessionState(sessionState))
        // Clears the previous sheet's profile and plans so stale data is not shown while loading.
        setDirectPremiumProfile(directPremiumProfileState, null)
        setDirectPremiumPlans(directPremiumPlansState, emptyList())
        setDirectPremiumPlansLoading(isDirectPremiumPlansLoadingState, true)
        if (isGrowthTrackingEnabled(growthTrackingEnabled)) {
            scope.launch {
                val trafficState = container.trafficSyncRepository.snapshot()
                // A null source means the sheet was dismissed during the snapshot, so the
                // presentation is not marked.
                if (generation != getDirectPremiumLoadGeneration(directPremiumLoadGenerationState) ||
                    authorityKey != directPurchaseAuthorityKey(container.sessionRepository.sessionState.value) ||
                    getActiveDirectPremiumSource(activeDirectPremiumSourceState) == null
                ) {
                    return@launch
                }
                container.growthLifecycleCoordinator.markPaywallPresented(
                    paywallContext = paywallContext,
                    currentTrafficSnapshotVersion = trafficState.cachedTrafficStateVersion,
                )
            }
        }
        launchDirectPremiumPlanLoad(
            scope = scope,
            isDirectPremiumPlansLoadingState = isDirectPremiumPlansLoadingState,
            container = container,
            directPremiumLoadGenerationState = directPremiumLoadGenerationState,
            directPremiumProfileState = directPremiumProfileState,
            directPremiumPlansState = directPremiumPlansState,
            activeDirectPremiumSourceState = activeDirectPremiumSourceState,
            activeDirectReturnServerIdState = activeDirectReturnServerIdState,
            expectedGeneration = generation,
            expectedAuthorityKey = authorityKey,
        )
    } else if (!shouldOpenStorePaywall(enablePlayPaywall = false, channel)) {
        // Channels with neither the direct sheet nor a store paywall are sent to the account tab
        // instead.
        setPaywallPresentation(paywallPresentationState, null)
        setRootRoute(rootRouteState, RootRoute.Home)
        openAccountTab(accountTabRequestState, homeTabState)
    } else {
        setPaywallPresentation(
            paywallPresentationState,
            PaywallPresentation(context = paywallContext, entryMode = paywallEntryMode),
        )
    }
}

/**
 * Closes the direct flow and invalidates any in-flight load, so a late result cannot reopen it.
 */
private fun dismissDirectPremiumFlow(
    model: DirectPurchaseFlowViewModel,
    scope: CoroutineScope,
    directPremiumLoadGenerationState: MutableState<Long>,
    activeDirectPremiumSourceState: MutableState<DirectConversionEntrySource?>,
    activeDirectReturnServerIdState: MutableState<String?>,
    directPremiumPlansState: MutableState<List<DirectCheckoutPlan>>,
    isDirectPremiumPlansLoadingState: MutableState<Boolean>,
    directPremiumProfileState: MutableState<ProfileInfo?>,
    growthTrackingEnabled: State<Boolean>,
    container: AppContainer,
) {
    val shouldCompleteAsDeclined = shouldCompleteDirectPaywallAsDeclined(model.uiState.value)
    // Bumped before clearing, so a pending load or growth job returns at its generation check and
    // leaves this cleared state untouched.
    val generation = getDirectPremiumLoadGeneration(directPremiumLoadGenerationState) + 1
    setDirectPremiumLoadGeneration(directPremiumLoadGenerationState, generation)
    setActiveDirectPremiumSource(activeDirectPremiumSourceState, null)
    setActiveDirectReturnServerId(activeDirectReturnServerIdState, null)
    setDirectPremiumPlans(directPremiumPlansState, emptyList())
    // Safe to reset while a load is running: that load stops at the generation check and never
    // sets loading again.
    setDirectPremiumPlansLoading(isDirectPremiumPlansLoadingState, false)
    setDirectPremiumProfile(directPremiumProfileState, null)
    // The declined decision is read above, before the pending purchase is dropped.
    model.abandonPendingPurchase()
    if (isGrowthTrackingEnabled(growthTrackingEnabled) && shouldCompleteAsDeclined) {
        scope.launch {
            // A failure to report the declined paywall is ignored; dismissal has already
            // completed.
            runCatching { container.growthLifecycleCoordinator.completePaywall(false) }
        }
    }
}

/**
 * The banner never hides itself; the caller owns its visibility and must clear it in onDismiss.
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
                  dismissLabel(appLanguage)
            }
        }
    }
}

fun loginRequiredNotice(reason: String): EmailAuthMessage.Localized {
    // Only the exact string "session_expired" selects the expiry text; any other reason, including
    // an empty or differently cased one, gets the linked-account message.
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
