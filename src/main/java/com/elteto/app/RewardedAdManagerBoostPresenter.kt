/*
 * Adapts RewardedAdManager to BoostAdPresenter. prepare delegates to ensureReadyForPresentation.
 * present passes a null user id or custom data on as an empty string, and returns NotReady when
 * there is no activity.
 */
package com.elteto.app

import android.app.Activity

internal class RewardedAdManagerBoostPresenter(
    private val manager: RewardedAdManager,
) : BoostAdPresenter {
    override suspend fun prepare(adUnitId: String?): Boolean = manager.ensureReadyForPresentation(adUnitId)

    override suspend fun present(
        activity: Activity?,
        userIdentifier: String?,
        customData: String?,
        adUnitId: String?,
    ): RewardedAdPresentResult =
        // Without an activity there is nothing to show the ad on.
        if (activity == null) {
            RewardedAdPresentResult.NotReady
        } else {
            manager.present(activity, userIdentifier.orEmpty(), customData.orEmpty(), adUnitId)
        }
}
