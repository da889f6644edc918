/*
 * Reports a finished measurement through the API disconnect call and returns a
 * DisconnectReportSummary built from the reply. The session snapshot is captured before the call
 * and handed back to SessionSnapshotStore only after a successful reply. When a snapshot exists,
 * the reply's traffic settings and feature switches are also applied to the task queue as
 * authoritative access.
 */
package app.billing

import app.main.SessionSnapshotStore
import app.model.AuthoritativeAccessSnapshot
import app.model.ConnectSource
import app.model.ConnectionType
import app.model.DisconnectReportSummary
import app.model.NetworkAccess
import app.network.dto.DisconnectRequest
import app.network.dto.toFeatureSwitches
import app.network.dto.toRetryableError
import app.network.dto.toTrafficSettings
import app.update.Clamp

internal class SpeedTestResultSubmitter(
    private val services: EventStager,
    private val testId: String,
    private val serverId: String,
    private val clientIp: String,
    private val clientVersion: String,
    private val startTime: Long,
    private val endTime: Long,
    private val attempt: Int,
    private val referralCode: String?,
    private val measurementSource: ConnectSource,
    private val measurementProfile: ConnectionType,
    private val attemptCount: Int?,
) {
    suspend fun submit(): DisconnectReportSummary {
        // Taken before the call. The same snapshot is stored back afterwards and passed as
        // requestSession.
        val requestSnapshot = services.sessionState.captureRequestSnapshot()
        // A blank referral code is sent as null.
        val normalizedReferralCode = referralCode?.trim()?.takeIf(String::isNotEmpty)
        // A null count stays null. Any other value goes through Clamp.clampInt with bounds 0 and
        // 3.
        val normalizedAttemptCount = attemptCount?.let { value -> Clamp.clampInt(value, minValue = 0, maxValue = 3) }
        // Any failure is rethrown via toRetryableError, so the snapshot is not stored back and no
        // access is applied.
        val response = runCatching {
            services.apiService.disconnect(
                DisconnectRequest(
                    testId = testId,
                    serverId = serverId,
                    clientIp = clientIp,
                    clientVersion = clientVersion,
                    startTime = startTime,
                    endTime = endTime,
                    packets = attempt,
                    referralCode = normalizedReferralCode,
                    measurementSource = measurementSource.wireValue,
                    measurementProfile = measurementProfile.wireValue,
                    attemptCount = normalizedAttemptCount,
                )
            )
        }.getOrElse { error ->
            throw error.toRetryableError()
        }
        SessionSnapshotStore.storeSnapshot(services.sessionState, requestSnapshot)
        // Authoritative access is applied only when a snapshot was captured.
        if (requestSnapshot != null) {
            // When the reply has no feature switches, a fixed default NetworkAccess flag set is
            // used instead.
            services.taskQueue.applyAuthoritativeAccess(
                accessSnapshot = AuthoritativeAccessSnapshot(
                    trafficSettings = response.trafficSettings?.toTrafficSettings(),
                    networkAccess = response.featureSwitches?.toFeatureSwitches() ?: NetworkAccess(enabledFlags = 0b111_111),
                ),
                requestSession = requestSnapshot,
            )
        }
        // Traffic settings are converted again for the summary, separately from the access update.
        return DisconnectReportSummary(
            message = response.message,
            usedBytes = response.usedBytes,
            limitBytes = response.limitBytes,
            trafficSettings = response.trafficSettings?.toTrafficSettings(),
        )
    }
}
