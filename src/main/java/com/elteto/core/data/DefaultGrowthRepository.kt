/*
 * Wraps a remote growth data source as a repository that runs each remote call on the IO
 * dispatcher and keeps the latest accepted GrowthStatus in a StateFlow. Status refreshes and the
 * three mutations capture a request session before the network call, check it with
 * requireCurrentSession afterwards, and only then apply the result. Applying a result drops a
 * status whose traffic state version is older than the held one, and forwards any traffic state,
 * with its network access, to TrafficSyncRepository. Preference updates retry once after a version
 * conflict, while activity and funnel reports pass straight through.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.AuthoritativeAccessSnapshot
import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.CommunicationPreferencesConflictException
import com.elteto.core.model.GrowthConnectionChallenge
import com.elteto.core.model.GrowthMutationResult
import com.elteto.core.model.GrowthStatus
import com.elteto.core.model.NetworkAccess
import com.elteto.core.model.TrafficStateSnapshot
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DefaultGrowthRepository(
    private val remoteDataSource: GrowthRemoteDataSource,
    private val trafficSyncRepository: TrafficSyncRepository,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
) : GrowthRepository {
    /**
     * Null until a status is accepted and again after clear; applyStatusIfCurrent is its only
     * other writer.
     */
    private val mutableStatus = MutableStateFlow<GrowthStatus?>(null)
    override val status: StateFlow<GrowthStatus?> = mutableStatus.asStateFlow()

    override suspend fun refreshStatus(): GrowthStatus = withContext(dispatchers.io) {
        // Captured before the request, so the check afterwards compares against the session that
        // was active when the request was sent.
        val requestSession = sessionSnapshotProvider.captureSession()
        val status = remoteDataSource.getStatus().also {
            sessionSnapshotProvider.requireCurrentSession(requestSession)
            applyStatusIfCurrent(it, requestSession)
        }
        // Returns the held status rather than the fetched one, which differs when the fetched one
        // was stale: with version 7 held and version 5 fetched, the version 7 status is returned.
        // The fetched status is returned directly only if nothing is held.
        mutableStatus.value ?: status
    }

    override suspend fun createConversionAttempt(
        trafficStateVersion: Long?,
        surface: String,
        idempotencyKey: String,
    ): GrowthMutationResult = withContext(dispatchers.io) {
        val requestSession = sessionSnapshotProvider.captureSession()
        remoteDataSource.createConversionAttempt(
            trafficStateVersion = trafficStateVersion,
            surface = surface,
            idempotencyKey = idempotencyKey,
        ).also {
            // The session check runs before applyMutation, so if it throws, the result is neither
            // applied nor returned.
            sessionSnapshotProvider.requireCurrentSession(requestSession)
            applyMutation(it, requestSession)
        }
    }

    override suspend fun submitConnectionVerification(
        challenge: GrowthConnectionChallenge,
        deviceId: String,
        httpsSuccessCount: Int,
        verified: Boolean,
    ): Boolean = withContext(dispatchers.io) {
        val token = challenge.token
        val connectionId = challenge.connectionId
        val nodeId = challenge.nodeId
        // Each of these guards returns false with no session capture and no network call; for
        // example, verified true with httpsSuccessCount 1 is rejected at the third check.
        if (token.isNullOrBlank() || connectionId.isNullOrBlank() || nodeId.isNullOrBlank()) return@withContext false
        if (deviceId.isNullOrBlank()) return@withContext false
        if (!verified || httpsSuccessCount < 2) return@withContext false
        val requestSession = sessionSnapshotProvider.captureSession()
        remoteDataSource.submitConnectionVerification(
            token = token,
            connectionId = connectionId,
            nodeId = nodeId,
            deviceId = deviceId,
            httpsSuccessCount = httpsSuccessCount,
            verified = verified,
        ).also {
            sessionSnapshotProvider.requireCurrentSession(requestSession)
            applyMutation(it, requestSession)
        }
        // True only after the submission and its mutation have been applied; failures from the
        // call or the session check propagate instead of turning into false.
        true
    }

    override suspend fun claimReactivationOffer(offerId: String): GrowthMutationResult =
        withContext(dispatchers.io) {
            val requestSession = sessionSnapshotProvider.captureSession()
            remoteDataSource.claimReactivationOffer(offerId).also {
                sessionSnapshotProvider.requireCurrentSession(requestSession)
                applyMutation(it, requestSession)
            }
        }

    override suspend fun getCommunicationPreferences(): CommunicationPreferences =
        withContext(dispatchers.io) {
            remoteDataSource.getCommunicationPreferences()
        }

    override suspend fun updateCommunicationPreferences(
        currentVersion: Long?,
        change: CommunicationPreferencesChange,
    ): CommunicationPreferences = withContext(dispatchers.io) {
        try {
            remoteDataSource.updateCommunicationPreferences(currentVersion, change)
        } catch (error: Throwable) {
            // Anything other than a version conflict, cancellation included, is rethrown
            // unchanged.
            if (!error.isPreferenceVersionConflict()) throw error
            // On a version conflict, fetch the latest preferences and retry once with their version.
            val fresh = try {
                remoteDataSource.getCommunicationPreferences()
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (refreshError: Throwable) {
                // If the refresh itself fails, the conflict is reported with no latest preferences
                // and with the refresh error as its cause.
                throw CommunicationPreferencesConflictException(
                    latest = null,
                    cause = refreshError,
                )
            }
            try {
                remoteDataSource.updateCommunicationPreferences(fresh.preferenceVersion, change)
            } catch (retryError: Throwable) {
                // A second conflict stops retrying and hands the caller the preferences fetched
                // for the retry.
                if (retryError.isPreferenceVersionConflict()) {
                    throw CommunicationPreferencesConflictException(latest = fresh)
                }
                throw retryError
            }
        }
    }

    override suspend fun reportActivity(surface: String?) = withContext(dispatchers.io) {
        remoteDataSource.reportActivity(surface)
        // Makes the block's result Unit whatever the remote call returns.
        Unit
    }

    override suspend fun reportFunnelEvent(
        event: String,
        trigger: String,
        variant: String,
        result: String,
    ) = withContext(dispatchers.io) {
        remoteDataSource.reportFunnelEvent(
            event,
            trigger,
            variant,
            result,
        )
        Unit
    }

    override fun clear() {
        // With nothing held, the next status of any version is accepted.
        mutableStatus.value = null
    }

    private suspend fun applyMutation(
        result: GrowthMutationResult,
        requestSession: RequestSessionSnapshot?,
    ) {
        // The mutation's traffic state and access are forwarded even when its status is absent or
        // is dropped as stale by the version check.
        result.status?.let { applyStatusIfCurrent(it, requestSession) }
        applyAuthoritativeAccess(
            result.trafficState,
            result.networkAccess,
            requestSession,
        )
    }

    private suspend fun applyStatusIfCurrent(
        incoming: GrowthStatus,
        requestSession: RequestSessionSnapshot?,
    ) {
        val current = mutableStatus.value
        // The version check only applies when both sides carry a version; if either is null, the
        // incoming status is accepted. An equal version also replaces the held status.
        val incomingVersion = incoming.trafficState?.stateVersion
        val currentVersion = current?.trafficState?.stateVersion
        // Ignore a status whose traffic state is older than the one already held.
        if (incomingVersion != null && currentVersion != null && incomingVersion < currentVersion) {
            return
        }
        // Access is pushed to the sync repository before the status is published.
        applyAuthoritativeAccess(incoming.trafficState, incoming.networkAccess, requestSession)
        mutableStatus.value = incoming
    }

    private suspend fun applyAuthoritativeAccess(
        trafficState: TrafficStateSnapshot?,
        networkAccess: NetworkAccess,
        requestSession: RequestSessionSnapshot?,
    ) {
        // Without a traffic state nothing is forwarded, so network access on its own is dropped.
        if (trafficState == null) return
        val snapshot = AuthoritativeAccessSnapshot(
            trafficState = trafficState,
            networkAccess = networkAccess,
        )
        // With no session, the snapshot goes through applyAuthoritativeSnapshot, which
        // TrafficSyncRepository inherits from TrafficStateRecorder.
        if (requestSession != null) {
            trafficSyncRepository.applyAuthoritativeAccess(snapshot, requestSession)
        } else {
            trafficSyncRepository.applyAuthoritativeSnapshot(snapshot)
        }
    }
}
