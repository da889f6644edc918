/*
 * Waits out the rest of a 60-second window, then validates the current connection against the
 * referral challenge from freshly fetched growth status. Missing connection and node ids are
 * filled from the current node and the tunnel key. Any missing data, failed fetch or rejected
 * validation ends the job without effect.
 */
package app.session2

import app.model.GrowthConnectionChallenge
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun TunnelController.configRefreshJob(
    startedAtMillis: Long,
    routingKey: String,
    tunnelKey: String,
    itemId: Int,
) {
    // Elapsed time is clamped at zero, so a start time in the future still waits only 60 000 ms; a
    // start 45 000 ms ago leaves 15 000 ms.
    val remaining = 60_000L - (System.currentTimeMillis() - startedAtMillis).coerceAtLeast(0L)
    if (remaining > 0L) {
        delay(remaining)
    }
    if (!isActiveNode(routingKey)) {
        return
    }
    val status = runCatching { appContext.growthRepository.fetch() }.getOrNull() ?: return
    val authority = currentNode3 ?: return
    val deviceId = appContext.deviceIdProvider.get()
    val challenge = status.referral?.challenge ?: return
    val connectionChallenge = GrowthConnectionChallenge(
        token = challenge.token,
        connectionId = challenge.connectionId ?: authority.connectionId,
        nodeId = challenge.nodeId ?: tunnelKey,
        expiresAt = challenge.expiresAt,
        minimumDurationSeconds = challenge.minimumDurationSeconds,
        minimumHttpsSuccessCount = challenge.minimumHttpsSuccessCount,
    )
    val shouldValidate = itemId >= 2 &&
        !connectionChallenge.token.isNullOrBlank() &&
        !connectionChallenge.connectionId.isNullOrBlank() &&
        !connectionChallenge.nodeId.isNullOrBlank() &&
        deviceId.isNotBlank()
    if (!shouldValidate) {
        return
    }
    val accepted = runCatching {
        withContext(appContext.growthRepository.dispatchers.io) {
            appContext.growthRepository.validateCurrentConnection(connectionChallenge, deviceId, itemId)
        }
    }.getOrDefault(false)
    if (!accepted) {
        return
    }
    // The routing key is recorded only after acceptance, and the follow-up fetch ignores any
    // failure.
    lastRoutingKey = routingKey
    runCatching {
        appContext.growthRepository.fetch()
    }
}
