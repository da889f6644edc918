/*
 * Holds one immutable snapshot of everything the home screen shows: connection, session, routing,
 * traffic, failover messages and rewarded-ad progress. Its defaults describe a logged-out,
 * disconnected user on global routing. The state changes by copying it with new field values, and
 * the class body adds getters that compute further flags from those fields each time they are
 * read. Both reward card states pass the same reward fields into deriveTrafficPaywallAdCardState
 * and differ only in which flag enables the card, so the home card and the paywall card can be
 * shown or hidden independently.
 */
package com.elteto.app

import com.elteto.core.model.AutomaticProgressStage
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GrowthStatus
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.RewardedAdEligibility
import com.elteto.core.model.RewardedAdStatus
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.SessionState
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.VpnTrafficSnapshot

/**
 * Every field has a default, so HomeUiState() is a valid starting state; DNS protection and
 * auto-reconnect default to on, and preferredProtocol defaults to "auto". Only constructor fields
 * take part in equals, hashCode and copy, so the derived getters below never need updating by hand
 * and cannot fall out of step with the fields.
 */
internal data class HomeUiState(
    val networkNotice: NetworkFailureNotice? = null,
    val showAutomaticSelectionPrompt: Boolean = false,
    val automaticSelectionFailure: Boolean = false,
    val freeTierLadderFailure: Boolean = false,
    val automaticProgressStage: AutomaticProgressStage? = null,
    val automaticVipEntryAvailable: Boolean = false,
    val autoSelectAvailable: Boolean = false,
    val automaticConnectionMode: Boolean = false,
    val sessionRecoveryFailed: Boolean = false,
    val sessionRecoveryInProgress: Boolean = false,
    val switchingNode: Boolean = false,
    val recoveringConnection: Boolean = false,
    val stallSwitchPrompt: Boolean = false,
    val recoveryLimitBlocked: Boolean = false,
    val reachabilityFailureAttempts: Int? = null,
    val sessionState: SessionState = SessionState.LoggedOut,
    val selectedServer: GroupedServer? = null,
    val manualSelectedServerId: String? = null,
    val routingMode: RoutingMode = RoutingMode.GLOBAL,
    val routingApplyStatus: RoutingApplyStatus = RoutingApplyStatus.IN_SYNC,
    val routingDisabledPending: Boolean = false,
    val appliedRoutingTemplateName: String? = null,
    val vpnState: VpnConnectionState = VpnConnectionState.Disconnected,
    val pendingConnectAction: Boolean = false,
    val hasValidatedConnection: Boolean = false,
    val canDisconnectTunnel: Boolean = false,
    val traffic: VpnTrafficSnapshot = VpnTrafficSnapshot(),
    val unreadNotifications: Int = 0,
    val killSwitchEnabled: Boolean = false,
    val dnsProtectionEnabled: Boolean = true,
    val autoReconnectEnabled: Boolean = true,
    val preferredProtocol: String = "auto",
    val rewardedAdsEnabled: Boolean = false,
    val showEmailAssociationPrompt: Boolean = false,
    val showUpgradeEntry: Boolean = false,
    val inlineMessage: String? = null,
    val failoverSummary: String? = null,
    val failoverDetail: String? = null,
    val failoverTargetName: String? = null,
    val errorMessage: String? = null,
    val errorHelpArticle: HelpArticle? = null,
    val showTrafficPaywall: Boolean = false,
    val rewardEligibility: RewardedAdEligibility? = null,
    val rewardEligibilityLoading: Boolean = false,
    val rewardAdLoading: Boolean = false,
    val rewardAdReady: Boolean = false,
    val rewardAdLoadFailed: Boolean = false,
    val rewardClaimInProgress: Boolean = false,
    val rewardEligibilityError: String? = null,
    val rewardStatus: RewardedAdStatus? = null,
    val rewardStatusLoading: Boolean = false,
    val rewardStatusError: String? = null,
    val rewardGranted: Boolean = false,
    val userConfirmedReward: Boolean = false,
    val showTrafficExhaustedBanner: Boolean = false,
    val showTrafficExhaustionUpgradePrompt: Boolean = false,
    val trafficExhausted: Boolean = false,
    val directConversionEntrySource: DirectConversionEntrySource? = null,
    val paywallContext: PaywallContext = PaywallContext.DEFAULT,
    val selectedTrafficPaywallPath: TrafficPaywallUpgradePath = TrafficPaywallUpgradePath.PRO,
    val quickSharedNodeTest: SharedNodeQuickTestUiState = SharedNodeQuickTestUiState(),
    val growthStatus: GrowthStatus? = null,
    val homeLowTrafficRewardVisible: Boolean = false,
    val rewardEntrySource: RewardEntrySource = RewardEntrySource.EXHAUSTED_PAYWALL,
    val rewardInfoBytes: Long? = null,
    val rewardSessionDeadline: Long? = null,
    val rewardCooldownUntil: Long? = null
) {
    // True between the grant and the user's confirmation: rewardGranted=true with
    // userConfirmedReward=false gives true, while a confirmed grant or no grant gives false. One
    // of the two flags must change through a copy for this to clear.
    val isRewardDecisionPending: Boolean
        get() = rewardGranted && !userConfirmedReward

    // Blocks dismissing the traffic paywall while any reward step is unsettled: a status load, a
    // claim in flight, or a pending decision. For example, rewardGranted=true with
    // userConfirmedReward=false makes this false even when nothing is loading. Loading eligibility
    // or loading an ad does not block dismissal.
    val trafficPaywallDismissEnabled: Boolean
        get() = !rewardStatusLoading &&
            !rewardClaimInProgress &&
            !isRewardDecisionPending

    // This is the card shown on the home screen, and its enable input is
    // homeLowTrafficRewardVisible rather than rewardedAdsEnabled. With rewardedAdsEnabled=true but
    // homeLowTrafficRewardVisible=false, the home card gets a disabled input while the paywall
    // card does not.
    val homeRewardCardState: TrafficPaywallAdCardState
        get() = deriveTrafficPaywallAdCardState(
            rewardedAdsEnabled = homeLowTrafficRewardVisible,
            rewardEligibility = rewardEligibility,
            rewardEligibilityLoading = rewardEligibilityLoading,
            rewardAdLoading = rewardAdLoading,
            rewardAdReady = rewardAdReady,
            rewardAdLoadFailed = rewardAdLoadFailed,
            rewardClaimInProgress = rewardClaimInProgress,
            rewardEligibilityError = rewardEligibilityError,
            rewardStatus = rewardStatus,
            rewardStatusLoading = rewardStatusLoading,
            rewardGranted = rewardGranted
        )

    // This is the card on the traffic paywall, enabled by rewardedAdsEnabled. Every other input is
    // shared with homeRewardCardState, so any reward field added to one call has to be passed to
    // the other to keep the two cards consistent.
    val trafficPaywallAdCardState: TrafficPaywallAdCardState
        get() = deriveTrafficPaywallAdCardState(
            rewardedAdsEnabled = rewardedAdsEnabled,
            rewardEligibility = rewardEligibility,
            rewardEligibilityLoading = rewardEligibilityLoading,
            rewardAdLoading = rewardAdLoading,
            rewardAdReady = rewardAdReady,
            rewardAdLoadFailed = rewardAdLoadFailed,
            rewardClaimInProgress = rewardClaimInProgress,
            rewardEligibilityError = rewardEligibilityError,
            rewardStatus = rewardStatus,
            rewardStatusLoading = rewardStatusLoading,
            rewardGranted = rewardGranted
        )
}
