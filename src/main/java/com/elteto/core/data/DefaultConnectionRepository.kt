/*
 * Sends connection events to the backend API on the IO dispatcher: connects, disconnects,
 * shared-node probes and failure observations. The connect, disconnect and probe calls rethrow any
 * thrown failure as a backend API exception. A disconnect captures the request session before the
 * call and checks it again after the response, then passes the authoritative access data to the
 * traffic sync repository. Observation reports retry once after a retryable failure and return a
 * Boolean instead of throwing.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.ConnectReportSummary
import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.DisconnectReportSummary
import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.SharedNodeProbeResult
import com.elteto.core.model.SharedNodeQualityProbe
import com.elteto.core.network.ConnectRequest
import com.elteto.core.network.DisconnectRequest
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.SharedNodeObservationRequest
import com.elteto.core.network.SharedNodeProbeRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toAuthoritativeAccessSnapshot
import com.elteto.core.network.toBackendApiException
import com.elteto.core.network.toDomain
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

/**
 * The traffic sync repository and the session snapshot provider may be null, and ownership
 * defaults to off.
 */
class DefaultConnectionRepository(
    private val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val trafficSyncRepository: TrafficSyncRepository? = null,
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
    private val connectionOwnershipEnabled: () -> Boolean = { false },
) : ConnectionRepository {

    // True only when the device ID is non-blank and the flag returns true; the lambda is called on
    // every check, so a changed flag takes effect without rebuilding the repository.
    override fun ownershipInEffect(deviceId: String): Boolean =
        !deviceId.isNullOrBlank() && connectionOwnershipEnabled()

    override suspend fun reportConnect(
        nodeId: String,
        deviceId: String,
        appVersion: String,
        deviceName: String,
        requestId: String?,
    ): ConnectReportSummary = withContext(dispatchers.io) {
        // For example, " abc " becomes "abc" when ownership is on, while "   ", or any ID sent
        // with a blank device ID, becomes null.
        val normalizedRequestId = requestId
            ?.trim()
            ?.takeIf { it.isNotEmpty() && ownershipInEffect(deviceId) }
        val response = try {
            apiService.reportConnect(
                ConnectRequest(
                    nodeId = nodeId,
                    deviceId = deviceId,
                    appVersion = appVersion,
                    deviceName = deviceName,
                    requestId = normalizedRequestId,
                ),
            )
        } catch (throwable: Throwable) {
            throw throwable.toBackendApiException()
        }
        // The summary carries the request ID that was actually sent, not one read from the
        // response.
        response.toDomain(nodeId).copy(requestId = normalizedRequestId)
    }

    override suspend fun reportDisconnect(
        nodeId: String,
        connectionId: String?,
        deviceId: String,
        disconnectEventId: String,
        bytesSent: Long,
        bytesReceived: Long,
        durationSeconds: Int,
        requestId: String?,
        disconnectReason: DisconnectReason,
        networkType: DisconnectNetworkType,
        probeSuccessCount: Int?,
    ): DisconnectReportSummary = withContext(dispatchers.io) {
        // Captured before the network call so the same snapshot can be checked once the response
        // arrives.
        val snapshot = sessionSnapshotProvider.captureSession()
        // Unlike a connect, the request ID is kept here whether or not ownership is in effect.
        val normalizedRequestId = requestId?.trim()?.takeIf { it.isNotEmpty() }
        val response = try {
            // The probe success count is clamped to 0..3, so 5 is sent as 3 and -1 as 0; null
            // stays null.
            apiService.reportDisconnect(
                DisconnectRequest(
                    nodeId = nodeId,
                    connectionId = connectionId,
                    deviceId = deviceId,
                    disconnectEventId = disconnectEventId,
                    bytesSent = bytesSent,
                    bytesReceived = bytesReceived,
                    duration = durationSeconds,
                    requestId = normalizedRequestId,
                    disconnectReason = disconnectReason.wireValue,
                    networkType = networkType.wireValue,
                    probeSuccessCount = probeSuccessCount?.coerceIn(0, 3),
                ),
            )
        } catch (throwable: Throwable) {
            throw throwable.toBackendApiException()
        }
        // Checked after the response and before any access update, so the update is bound to the
        // session that issued the request.
        sessionSnapshotProvider.requireCurrentSession(snapshot)
        // Skipped when no snapshot was captured or no traffic sync repository was given.
        snapshot?.let {
            trafficSyncRepository?.applyAuthoritativeAccess(
                snapshot = response.toAuthoritativeAccessSnapshot(),
                requestSession = it,
            )
        }
        // The traffic state is mapped only when the response includes one.
        DisconnectReportSummary(
            message = response.message,
            trafficUsed = response.trafficUsed,
            trafficLimit = response.trafficLimit,
            trafficState = response.trafficState?.toDomain(),
        )
    }

    override suspend fun reportNodeProbe(
        probe: SharedNodeQualityProbe,
        deviceId: String,
        latencyMillis: Int?,
    ): SharedNodeProbeResult = withContext(dispatchers.io) {
        val response = try {
            // Posted to the endpoint carried by the probe, with latency clamped to 0..300000 ms,
            // so 400000 is sent as 300000.
            apiService.reportNodeProbe(
                endpoint = probe.endpoint,
                body = SharedNodeProbeRequest(
                    token = probe.token,
                    connectionId = probe.connectionId,
                    nodeId = probe.nodeId,
                    configFingerprint = probe.configFingerprint,
                    deviceId = deviceId,
                    latencyMillis = latencyMillis?.coerceIn(0, 300_000),
                ),
            )
        } catch (throwable: Throwable) {
            throw throwable.toBackendApiException()
        }
        // A missing flag in the response counts as false.
        SharedNodeProbeResult(
            accepted = response.accepted == true,
            verified = response.verified == true,
        )
    }

    override suspend fun reportNodeObservation(
        eventId: String,
        probe: SharedNodeQualityProbe,
        deviceId: String,
        failureStage: SharedNodeFailureStage,
    ): Boolean = withContext(dispatchers.io) {
        // Up to two attempts; a second one only follows a retryable failure.
        repeat(2) { attempt ->
            try {
                apiService.reportNodeObservation(
                    SharedNodeObservationRequest(
                        eventId = eventId,
                        connectionId = probe.connectionId,
                        nodeId = probe.nodeId,
                        configFingerprint = probe.configFingerprint,
                        deviceId = deviceId,
                        outcome = "failed",
                        failureStage = failureStage.wireValue,
                    ),
                )
                // Success returns at once, so no second attempt is made.
                return@withContext true
            } catch (cancellation: CancellationException) {
                // Rethrown so that cancelling the coroutine is neither retried nor turned into
                // false.
                throw cancellation
            } catch (throwable: Throwable) {
                val error = throwable.toBackendApiException()
                // Trace: a retryable failure on attempt 0 moves on to attempt 1; a non-retryable
                // failure, or any failure on attempt 1, returns false.
                if (attempt + 1 >= 2 || !error.isRetryableObservationFailure()) {
                    return@withContext false
                }
            }
        }
        // Needed for the block's type; every failure on the last attempt has already returned
        // false.
        false
    }
}
