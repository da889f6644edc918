/*
 * Suspending ad contract: prepare yields a Boolean, present yields a RewardedAdPresentResult;
 * every parameter is nullable.
 */
package com.elteto.app

import android.app.Activity

internal interface BoostAdPresenter {
    suspend fun prepare(adUnitId: String?): Boolean
    suspend fun present(
        activity: Activity?,
        userIdentifier: String?,
        customData: String?,
        adUnitId: String?,
    ): RewardedAdPresentResult
}
