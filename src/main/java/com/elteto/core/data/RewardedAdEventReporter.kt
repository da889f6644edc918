/*
 * Contract for reporting a rewarded-ad event with its session id, entry point and error code.
 */
package com.elteto.core.data

interface RewardedAdEventReporter {
    fun report(
        rewardSessionId: String,
        event: String,
        entryPoint: String,
        errorCode: String,
    )
}
