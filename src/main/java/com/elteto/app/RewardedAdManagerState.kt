/*
 * Published by RewardedAdManager. lastLoadError holds the most recent non-cancellation load
 * failure.
 */
package com.elteto.app

data class RewardedAdManagerState(
    val isAdReady: Boolean = false,
    val isLoading: Boolean = false,
    val lastLoadError: Throwable? = null,
)
