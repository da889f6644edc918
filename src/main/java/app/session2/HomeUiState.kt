/*
 * Holds one immutable snapshot of the home screen: connection and recovery flags, server and
 * routing choice, VPN state and traffic, settings toggles, messages, and the rewarded-ad and
 * paywall flow. Only preferredProtocol, paywallContext and rewardEntrySource lack defaults, so
 * every construction must pass them. All other fields start as a logged-out, disconnected session
 * with FULL routing and the WEEKLY paywall path. Two derived properties combine the reward flags,
 * and isReadyToConnect reads isRewardPendingConfirmation, so a granted but unconfirmed reward
 * holds back connecting.
 */
package app.session2

import app.model.ConnectionProgressStage
import app.model.GroupedServer
import app.model.GrowthStatus
import app.model.HelpArticleUi
import app.model.RewardedAdEligibility
import app.model.RewardedAdStatus
import app.model.RoutingMode
import app.model.SessionState
import app.model.VpnState
import app.model.VpnTrafficSnapshot

/**
 * Being a data class, a state is changed by copy() into a new value, and two states with the same
 * field values compare equal.
 */
data class HomeUiState(
    val networkNotice: NetworkNotice? = null,
    val showAutomaticSelectionPrompt: Boolean = false,
    val automaticSelectionFailure: Boolean = false,
    val freeTierLadderFailure: Boolean = false,
    val automaticProgressStage: ConnectionProgressStage? = null,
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
    val ladderRetry: LadderRetryUi? = null,
    val sessionState: SessionState = SessionState.LOGGED_OUT,
    val selectedServer: GroupedServer? = null,
    val manualSelectedServerId: String? = null,
    val routingMode: RoutingMode = RoutingMode.FULL,
    val routingApplyStatus: RoutingApplyStatus = RoutingApplyStatus.IDLE,
    val routingDisabledPending: Boolean = false,
    val appliedRoutingTemplateName: String? = null,
    val vpnState: VpnState = VpnState.DISCONNECTED,
    val pendingConnectAction: Boolean = false,
    val hasValidatedConnection: Boolean = false,
    val canDisconnectTunnel: Boolean = false,
    val traffic: VpnTrafficSnapshot = VpnTrafficSnapshot.EMPTY,
    val unreadNotifications: Int = 0,
    val killSwitchEnabled: Boolean = false,
    val dnsProtectionEnabled: Boolean = false,
    val autoReconnectEnabled: Boolean = false,
    val preferredProtocol: String,
    val rewardedAdsEnabled: Boolean = true,
    val showEmailAssociationPrompt: Boolean = false,
    val showUpgradeEntry: Boolean = false,
    val inlineMessage: String? = null,
    val errorMessage: String? = null,
    val errorHelpArticle: HelpArticleUi? = null,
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
    val directConversionEntrySource: DirectConversionEntrySource? = null,
    val paywallContext: PaywallContext,
    val selectedTrafficPaywallPath: TrafficPaywallPath = TrafficPaywallPath.WEEKLY,
    val quickSharedNodeTest: QuickSharedNodeTestUiState = QuickSharedNodeTestUiState(),
    val growthStatus: GrowthStatus? = null,
    val homeLowTrafficRewardVisible: Boolean = false,
    val rewardEntrySource: RewardEntrySource,
    val rewardInfoBytes: Long? = null,
    val rewardSessionDeadline: Long? = null,
    val rewardCooldownUntil: Long? = null,
) {
    // Computed on each read rather than stored, so it is not a constructor parameter and takes no
    // part in copy(), equals or toString. It is true only when all three blockers are clear. For
    // example, with rewardStatusLoading false, rewardClaimInProgress false, rewardGranted true and
    // userConfirmedReward false, the pending check gives true, so the result is false.
    val isReadyToConnect: Boolean
        get() = !rewardStatusLoading && !rewardClaimInProgress && !isRewardPendingConfirmation

    // Turns true once rewardGranted is set and stays true until userConfirmedReward is set. While
    // rewardGranted is false, the confirmation flag has no effect.
    val isRewardPendingConfirmation: Boolean
        get() = rewardGranted && !userConfirmedReward
}
