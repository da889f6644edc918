/*
 * Turns full-screen rewarded ad callbacks into lifecycle events and presentation results. A flag
 * remembers whether onEarnedReward was called, which decides whether dismissal reports Completed
 * or Dismissed and emits ClosedEarly. Both the failure path and the dismissal path clear the
 * loaded ad before calling complete.
 */
package com.elteto.app

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedAdPresentationCallbacks(
    private val eventSink: ((RewardedAdLifecycleEvent) -> Unit)?,
    private val clearLoadedAd: (Throwable?) -> Unit,
    private val complete: (RewardedAdPresentResult) -> Unit,
) : FullScreenContentCallback() {
    /**
     * Nothing in this class resets the flag, so a reward earned once counts for every later
     * dismissal.
     */
    private var userEarnedReward = false

    fun onEarnedReward() {
        userEarnedReward = true
        eventSink?.invoke(RewardedAdLifecycleEvent.Earned)
    }

    override fun onAdShowedFullScreenContent() {
        eventSink?.invoke(RewardedAdLifecycleEvent.Shown)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        val failure = RewardedAdShowException(adError)
        // The show failure is passed as the cause when the ad is cleared, and the same exception
        // goes into the Failed result.
        clearLoadedAd(failure)
        eventSink?.invoke(RewardedAdLifecycleEvent.LoadFailed(adError.errorCode(adError.domain)))
        complete(RewardedAdPresentResult.Failed(failure))
    }

    override fun onAdDismissedFullScreenContent() {
        // The ad is cleared with no cause on dismissal, whether or not the reward was earned.
        clearLoadedAd(null)
        if (!userEarnedReward) {
            eventSink?.invoke(RewardedAdLifecycleEvent.ClosedEarly)
        }
        complete(if (userEarnedReward) RewardedAdPresentResult.Completed else RewardedAdPresentResult.Dismissed)
    }
}
