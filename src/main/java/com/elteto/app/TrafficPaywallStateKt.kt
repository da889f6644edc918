/*
 * Pure decision functions for the traffic paywall. They map entry points to contexts and decide
 * when the onboarding and traffic paywalls appear or close. They also derive the rewarded-ad card
 * state from eligibility, loading and claim flags. Nothing is stored here. Each function reads
 * only its arguments, except closePaywallForUpgradeState, which returns a copied HomeUiState with
 * the paywall fields reset.
 */
package com.elteto.app

import com.elteto.core.model.RewardedAdEligibility
import com.elteto.core.model.RewardedAdIneligibleReason
import com.elteto.core.model.RewardedAdStatus

/**
 * Entry points caused by traffic exhaustion; shouldShowTrafficPaywall suppresses exactly these
 * when the free quota is hidden.
 */
private val TRAFFIC_TRIGGERED_PAYWALLS = setOf(
    TrafficPaywallEntryPoint.CONNECT_TRAFFIC_EXHAUSTED,
    TrafficPaywallEntryPoint.TRAFFIC_EXHAUSTED_BANNER,
    TrafficPaywallEntryPoint.TRAFFIC_EXHAUSTED_PROMPT
)

fun resolvePaywallContext(
    entryPoint: TrafficPaywallEntryPoint
): PaywallContext {
    // The when has no else, so adding an entry point without a branch fails to compile; all three
    // traffic entry points collapse to TRAFFIC_EXHAUSTED.
    return when (entryPoint) {
        TrafficPaywallEntryPoint.DEFAULT_UPGRADE -> PaywallContext.DEFAULT
        TrafficPaywallEntryPoint.CONNECT_TRAFFIC_EXHAUSTED,
        TrafficPaywallEntryPoint.TRAFFIC_EXHAUSTED_BANNER,
        TrafficPaywallEntryPoint.TRAFFIC_EXHAUSTED_PROMPT -> PaywallContext.TRAFFIC_EXHAUSTED
        TrafficPaywallEntryPoint.PROMO_EXPIRED -> PaywallContext.PROMO_EXPIRED
        TrafficPaywallEntryPoint.ONBOARDING -> PaywallContext.ONBOARDING
    }
}

fun deriveTrafficPaywallContextState(
    context: PaywallContext,
    rewardedAdsEnabled: Boolean,
    preferredPath: TrafficPaywallUpgradePath = TrafficPaywallUpgradePath.PRO
): TrafficPaywallContextState {
    // The preferred path is honoured only in the exhausted context with rewarded ads on. For
    // example, ONBOARDING with REWARDED preferred yields PRO and no reward card.
    val rewardedPathEligible = context == PaywallContext.TRAFFIC_EXHAUSTED && rewardedAdsEnabled
    return TrafficPaywallContextState(
        context = context,
        showRewardRecoveryCard = rewardedPathEligible,
        selectedUpgradePath = if (rewardedPathEligible) {
            preferredPath
        } else {
            TrafficPaywallUpgradePath.PRO
        }
    )
}

fun shouldPresentOnboardingPaywall(
    pendingOnboardingPaywall: Boolean,
    hasPremiumAccess: Boolean,
    showTrafficPaywall: Boolean,
    playPaywallEnabled: Boolean = true,
    coldStartPaywallForbidden: Boolean = false
): Boolean {
    // All five conditions must hold, so an open traffic paywall or premium access blocks the
    // onboarding paywall.
    return !coldStartPaywallForbidden &&
        playPaywallEnabled &&
        pendingOnboardingPaywall &&
        !hasPremiumAccess &&
        !showTrafficPaywall
}

fun shouldDismissTrafficPaywallAfterAccessUpdate(
    showTrafficPaywall: Boolean,
    paywallContext: PaywallContext,
    hasPremiumAccess: Boolean,
    shouldTreatTrafficAsExhausted: Boolean
): Boolean {
    if (!showTrafficPaywall) {
        return false
    }
    // The paywall closes once premium is gained, or when an exhausted-context paywall no longer
    // sees traffic as exhausted. A DEFAULT-context paywall without premium stays open.
    return hasPremiumAccess ||
        (paywallContext == PaywallContext.TRAFFIC_EXHAUSTED && !shouldTreatTrafficAsExhausted)
}

fun deriveTrafficPaywallAdCardState(
    rewardedAdsEnabled: Boolean,
    rewardEligibility: RewardedAdEligibility?,
    rewardEligibilityLoading: Boolean,
    rewardAdLoading: Boolean,
    rewardAdReady: Boolean,
    rewardAdLoadFailed: Boolean,
    rewardClaimInProgress: Boolean,
    rewardEligibilityError: String?,
    rewardStatus: RewardedAdStatus?,
    rewardStatusLoading: Boolean,
    rewardGranted: Boolean
): TrafficPaywallAdCardState {
    // Checks run in order and the first match wins. A granted reward outranks everything,
    // including rewarded ads being disabled.
    if (rewardGranted || rewardStatus?.isGranted == true) {
        return TrafficPaywallAdCardState.REWARD_GRANTED
    }
    if (!rewardedAdsEnabled) {
        return TrafficPaywallAdCardState.NOT_ELIGIBLE
    }
    if (rewardClaimInProgress) {
        return TrafficPaywallAdCardState.CLAIMING
    }
    if (rewardStatusLoading) {
        return TrafficPaywallAdCardState.PREPARING
    }
    if (rewardGranted || rewardStatus?.isGranted == true) {
        return TrafficPaywallAdCardState.REWARD_GRANTED
    }
    if (rewardEligibilityLoading && rewardEligibility == null) {
        return TrafficPaywallAdCardState.LOADING
    }
    // With no eligibility result yet, a non-blank error means LOAD_FAILED, otherwise the card
    // keeps LOADING.
    if (rewardEligibility == null) {
        return if (rewardEligibilityError.isNullOrBlank()) {
            TrafficPaywallAdCardState.LOADING
        } else {
            TrafficPaywallAdCardState.LOAD_FAILED
        }
    }
    // Daily, weekly and cooldown limits get their own states. Premium, feature-off and
    // traffic-not-exhausted reasons hide the card entirely.
    return when (rewardEligibility.ineligibleReason) {
        RewardedAdIneligibleReason.DAILY_LIMIT -> TrafficPaywallAdCardState.LIMIT_REACHED
        RewardedAdIneligibleReason.WEEKLY_LIMIT -> TrafficPaywallAdCardState.WEEKLY_LIMIT_REACHED
        RewardedAdIneligibleReason.COOLDOWN -> TrafficPaywallAdCardState.COOLDOWN
        RewardedAdIneligibleReason.PRO_USER,
        RewardedAdIneligibleReason.FEATURE_DISABLED,
        RewardedAdIneligibleReason.TRAFFIC_NOT_EXHAUSTED -> TrafficPaywallAdCardState.HIDDEN
        RewardedAdIneligibleReason.UNKNOWN -> TrafficPaywallAdCardState.NOT_ELIGIBLE
        // With no ineligible reason, the session must be ready first. Then ad readiness outranks a
        // load failure, which outranks loading. If none of these is set, the error text chooses
        // between LOAD_FAILED and LOADING.
        null -> {
            if (!rewardEligibility.rewardSessionReady) {
                return TrafficPaywallAdCardState.LOAD_FAILED
            }
            if (rewardEligibility.rewardSessionReady) {
                if (rewardAdReady) {
                    TrafficPaywallAdCardState.AVAILABLE
                } else if (rewardAdLoadFailed) {
                    TrafficPaywallAdCardState.LOAD_FAILED
                } else if (rewardAdLoading) {
                    TrafficPaywallAdCardState.LOADING
                } else {
                    if (rewardEligibilityError.isNullOrBlank()) {
                        TrafficPaywallAdCardState.LOADING
                    } else {
                        TrafficPaywallAdCardState.LOAD_FAILED
                    }
                }
            } else {
                TrafficPaywallAdCardState.LOADING
            }
        }
    }
}

fun shouldShowTrafficPaywall(
    entryPoint: TrafficPaywallEntryPoint,
    freeQuotaHidden: Boolean
): Boolean {
    // A hidden free quota blocks only traffic-triggered entry points. For example, BANNER gives
    // false, while ONBOARDING still gives true.
    return !freeQuotaHidden || entryPoint !in TRAFFIC_TRIGGERED_PAYWALLS
}

internal fun closePaywallForUpgradeState(state: HomeUiState): HomeUiState {
    // Closes the paywall and resets its transient ad state; all other fields are kept.
    return state.copy(
        showTrafficPaywall = false,
        rewardEligibilityError = null,
        rewardClaimInProgress = false,
        rewardEligibility = null,
        rewardAdReady = false,
        rewardAdLoadFailed = false,
        paywallContext = PaywallContext.DEFAULT,
        selectedTrafficPaywallPath = TrafficPaywallUpgradePath.PRO
    )
}

fun resolvePaywallRewardedAdsEnabled(
    trafficAdsAllowed: Boolean,
    exhaustedPaywallVisible: Boolean,
    showTrafficPaywall: Boolean,
    rewardDecisionPending: Boolean
): Boolean {
    // The second clause keeps ads on for an open paywall awaiting a reward decision even when
    // trafficAdsAllowed is false.
    return (trafficAdsAllowed && exhaustedPaywallVisible) ||
        (showTrafficPaywall && rewardDecisionPending)
}

fun shouldClearConversionPromptsOnPremium(
    hadPremium: Boolean,
    hasPremium: Boolean
): Boolean {
    // True only on the non-premium to premium transition, so later updates that are already
    // premium do not clear again.
    return !hadPremium && hasPremium
}

fun trafficAdsAllowed(
    rewardedAdsEnabled: Boolean,
    freeQuotaHidden: Boolean
): Boolean {
    // Rewarded ads are off whenever the free quota is hidden, whatever rewardedAdsEnabled says.
    return rewardedAdsEnabled && !freeQuotaHidden
}
