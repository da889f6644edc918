package com.elteto.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elteto.core.model.DirectCheckoutPlan
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
