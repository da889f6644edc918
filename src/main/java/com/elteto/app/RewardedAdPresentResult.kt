/*
 * Outcome of RewardedAdManager.present. NotReady means no valid ad could be shown.
 */
package com.elteto.app

sealed interface RewardedAdPresentResult {
    data object Completed : RewardedAdPresentResult
    data object Dismissed : RewardedAdPresentResult
    data object NotReady : RewardedAdPresentResult
    data class Failed(val throwable: Throwable) : RewardedAdPresentResult
}
