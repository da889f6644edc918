/*
 * Display states of the rewarded-ad card on the traffic paywall, chosen by
 * deriveTrafficPaywallAdCardState.
 */
package com.elteto.app

enum class TrafficPaywallAdCardState {
    LOADING,
    AVAILABLE,
    CLAIMING,
    PREPARING,
    LIMIT_REACHED,
    WEEKLY_LIMIT_REACHED,
    COOLDOWN,
    REWARD_GRANTED,
    LOAD_FAILED,
    NOT_ELIGIBLE,
    HIDDEN
}
