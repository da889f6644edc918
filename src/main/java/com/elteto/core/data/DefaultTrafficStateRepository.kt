/*
 * Fetches the traffic state on the IO dispatcher and returns it as a domain snapshot. A request
 * session is captured before the API call and checked again after the response arrives.
 * Authoritative access from the response goes to the sync repository only when a session was
 * captured. The optional hook then gets the request RID and the snapshot, and anything it throws
 * is dropped so the caller still gets the snapshot.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.TrafficStateSnapshot
import com.elteto.core.network.RecentApiRequests
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toAuthoritativeAccessSnapshot
import com.elteto.core.network.toDomain
import kotlinx.coroutines.withContext

/**
 * Reader for [com.elteto.core.network.EltetoApiService.getTrafficState]; authoritative access is
 * handed to [TrafficSyncRepository].
 */
class DefaultTrafficStateRepository(
    private val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val trafficSyncRepository: TrafficSyncRepository? = null,
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
    /** Optional hook called with the request RID and the fetched snapshot; its failures are ignored. */
    private val onFetched: (rid: String?, snapshot: TrafficStateSnapshot) -> Unit = { _, _ -> },
) : TrafficStateRepository {
    override suspend fun fetchTrafficState(): TrafficStateSnapshot = withContext(dispatchers.io) {
        val requestSession = sessionSnapshotProvider.captureSession()
        val response = apiService.getTrafficState()
        // The RID is read right after the call and looked up by route, so it refers to the most
        // recent request on this route.
        val rid = RecentApiRequests.lastRidFor(TRAFFIC_STATE_ROUTE)
        // This check runs after the response and before anything is applied, so if it throws,
        // neither the sync nor the hook runs.
        sessionSnapshotProvider.requireCurrentSession(requestSession)
        // Without a captured session nothing is handed to the sync repository, even when one was
        // injected.
        if (requestSession != null) {
            trafficSyncRepository?.applyAuthoritativeAccess(
                snapshot = response.toAuthoritativeAccessSnapshot(),
                requestSession = requestSession,
            )
        }
        val snapshot = response.toDomain()
        runCatching {
            onFetched(rid, snapshot)
        }
        snapshot
    }

    private companion object {
        /**
         * Must match the route key that RecentApiRequests records for the traffic-state call, or
         * the RID lookup finds nothing.
         */
        const val TRAFFIC_STATE_ROUTE = "/client/traffic-state"
    }
}
