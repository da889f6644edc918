/*
 * Once a connection has been up for a minute, submits a referral connection verification for it
 * and refreshes growth status if the submission is accepted.
 */
package com.elteto.app

import kotlinx.coroutines.delay

internal suspend fun ConnectionSessionCoordinator.scheduleGrowthConnectionVerification(
    connectedSinceEpochMillis: Long,
    connectionMarker: String,
    verificationNodeId: String,
    httpsSuccessCount: Int,
) {
    // Wait until the connection has been up for at least a minute.
    val delayMillis = (
        60_000L -
            (System.currentTimeMillis() - connectedSinceEpochMillis).coerceAtLeast(0L)
        )
        .coerceAtLeast(0L)
    // For example, a connection made 45 s ago waits 60,000 − 45,000 = 15,000 ms, while one older
    // than a minute does not wait at all.
    if (delayMillis > 0L) {
        delay(delayMillis)
    }
    // Stops if the marker no longer matches the current connection after the wait.
    if (!isCurrentConnectedMarker(connectionMarker)) return

    val status = runCatching {
        dependencies.growthRepository.refreshStatus()
    }.getOrNull() ?: return
    val activeConnection = activeBackendConnection ?: return
    val deviceId = dependencies.deviceIdProvider.currentDeviceId()
    val referralChallenge = status.referral?.challenge ?: return
    // Null challenge fields fall back to the active connection id and the given node id.
    val challenge = referralChallenge.copy(
        connectionId = referralChallenge.connectionId ?: activeConnection.connectionId,
        nodeId = referralChallenge.nodeId ?: verificationNodeId,
    )
    if (!isGrowthConnectionVerificationEligible(
            60,
            httpsSuccessCount,
            challenge.token,
            challenge.connectionId,
            challenge.nodeId,
            deviceId,
        )
    ) return

    val submitted = runCatching {
        dependencies.growthRepository.submitConnectionVerification(
            challenge,
            deviceId,
            httpsSuccessCount,
            true,
        )
    }.getOrDefault(false)

    // The marker is kept only when the submission is accepted, and the follow-up refresh ignores
    // failures.
    if (submitted) {
        lastGrowthVerificationMarker = connectionMarker
        runCatching {
            dependencies.growthRepository.refreshStatus()
        }
    }
}
