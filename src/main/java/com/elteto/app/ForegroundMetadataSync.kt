/*
 * Decides whether growth data may be refreshed, then runs a device-metadata sync and, if allowed,
 * a growth refresh. In run, each step's error is recorded instead of thrown. The metadata step
 * always runs first, and its failure does not stop the growth step. Eligibility checks stop at the
 * first false, so currentSession is read only after the session wait returns true.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import java.util.concurrent.CancellationException

object ForegroundMetadataSync {
    suspend fun isGrowthSyncEligible(
        growthCampaignsEnabled: Boolean,
        awaitSessionReady: suspend () -> Boolean,
        currentSession: () -> SessionState,
    ): Boolean {
        if (!growthCampaignsEnabled) return false
        if (!awaitSessionReady()) return false
        return currentSession() != SessionState.LoggedOut
    }

    suspend fun run(
        shouldSyncGrowth: Boolean,
        syncDeviceMetadata: suspend () -> Unit,
        refreshGrowth: suspend () -> Unit,
    ): ForegroundMetadataSyncResult {
        val metadataFailure = captureFailure(syncDeviceMetadata)
        if (!shouldSyncGrowth) return ForegroundMetadataSyncResult(metadataFailure = metadataFailure, primaryRefreshFailure = null)
        val primaryRefreshFailure = captureFailure(refreshGrowth)
        return ForegroundMetadataSyncResult(
            metadataFailure = metadataFailure,
            primaryRefreshFailure = primaryRefreshFailure,
        )
    }
    /**
     * Cancellation is rethrown so the coroutine still stops; any other throwable is returned as
     * the step's failure.
     */
    private suspend fun captureFailure(block: suspend () -> Unit): Throwable? =
        try { block(); null } catch (error: CancellationException) { throw error } catch (error: Throwable) { error }
}
