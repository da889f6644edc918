/*
 * Decides whether a finished connection qualifies for growth verification.
 */
@file:JvmName("GrowthLifecycleCoordinatorKt")

package com.elteto.app

fun isGrowthConnectionVerificationEligible(
    durationSeconds: Int,
    httpsSuccessCount: Int,
    token: String?,
    connectionId: String?,
    nodeId: String?,
    deviceId: String?
): Boolean {
    // A 59-second session fails even when every ID is present, and null and blank strings are
    // rejected alike.
    return durationSeconds >= MIN_GROWTH_CONNECTION_SECONDS &&
        httpsSuccessCount >= MIN_GROWTH_HTTPS_SUCCESSES &&
        !token.isNullOrBlank() &&
        !connectionId.isNullOrBlank() &&
        !nodeId.isNullOrBlank() &&
        !deviceId.isNullOrBlank()
}

private const val MIN_GROWTH_CONNECTION_SECONDS = 60

private const val MIN_GROWTH_HTTPS_SUCCESSES = 2
