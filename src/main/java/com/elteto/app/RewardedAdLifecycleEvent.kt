/*
 * Events passed to a rewarded-ad eventSink. LoadFailed carries a normalized error code of at most
 * 64 characters.
 */
package com.elteto.app

/** Lifecycle events of a rewarded ad. */
sealed interface RewardedAdLifecycleEvent {
    data object Shown : RewardedAdLifecycleEvent

    data object ClosedEarly : RewardedAdLifecycleEvent

    data object Earned : RewardedAdLifecycleEvent

    data class LoadFailed(val errorCode: String) : RewardedAdLifecycleEvent
}
