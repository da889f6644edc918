/*
 * Rewarded-ad event reporter whose report ignores every call and all of its arguments.
 */
package com.elteto.core.data

object NoOpRewardedAdEventReporter : RewardedAdEventReporter {
    override fun report(
        rewardSessionId: String,
        event: String,
        entryPoint: String,
        errorCode: String,
    ) = Unit
}
