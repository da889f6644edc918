/*
 * Applies an accepted connect report for one node. It drops stale reports, persists the boost
 * lease and confirms it when a lease id was given. It then records the pending routing and
 * connecting job, starts routing, and stores the retry count. When no lease id was given but the
 * report carries a boost lease, it stores that lease's adjusted expiry and launches a boost
 * refresh.
 */
package app.session2

import app.model.ConnectReportSummary
import app.model.NodeTarget
import app.model.ServerTarget
import app.network.dto.SessionStatus
import app.vpn.DefaultVpnController
import app.vpn.currentVpnConfig
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal class ConnectReportCoroutine(
    private val owner: TunnelController,
    private val nodeId: String,
    private val epoch: Long,
    private val lease: NodeLease?,
    private val leaseId: Long?,
    private val leaseManager: BoostCoordinator?,
    private val node: ServerTarget,
) {
    suspend fun run(request: ConnectReportSummary) {
        coroutineContext.ensureActive()
        // The report throws CancellationException when it belongs to an older epoch or an inactive
        // node, so the coroutine ends as cancelled rather than failed.
        if (!owner.matchesSession(epoch, nodeId) || !owner.isActiveNode(nodeId)) {
            throw CancellationException("Connection report was superseded.")
        }
        if (lease != null && leaseManager != null) {
            var current: NodeLease = lease
            // The coordinator lock keeps the logged-out check and the swap to currentLease()
            // consistent; persist runs after the lock is released.
            synchronized(leaseManager) {
                // A logged-out lease that is still the coordinator's current one is replaced by its latest lease
                val session = current.session
                if (session?.status == SessionStatus.LOGGED_OUT && current.id == leaseManager.current) {
                    current = leaseManager.currentLease()
                }
            }
            leaseManager.persist(current)
        }
        if (leaseId != null) {
            // A null coordinator counts as unconfirmed, so a lease id with no coordinator always
            // ends in the exception below.
            val confirmed = leaseManager != null &&
                leaseManager.confirm((node as NodeTarget).id, leaseId, request)
            if (!confirmed) {
                throw IllegalStateException("boost lease was not confirmed")
            }
            // Only a pending boost for this exact node and lease is cleared; a different pending
            // boost is kept.
            if (owner.pendingBoost == Pair((node as NodeTarget).id, leaseId)) {
                owner.pendingBoost = null
            }
        }
        owner.setPendingRoutingId(
            PendingRouting(
                (node as NodeTarget).id,
                request.connectionId,
                request.requestId,
                createdAtMillis = System.currentTimeMillis(),
            )
        )
        val id = request.connectionId
        // With no connection id in the report, connectingJob is cleared to null.
        owner.connectingJob = if (id != null) Pair(nodeId, id) else null
        (owner.services.policy as DefaultVpnController).launchRouting(id, request.requestId)
        owner.logConnectDebug(
            "connect report accepted nodeId=${(node as NodeTarget).id} connectionId=${request.connectionId} requestId=${request.requestId} status=${request.status}"
        )
        owner.reconnectState.retryCount = request.qualityProbe
        if (leaseId == null && leaseManager != null) {
            val boost = request.boostLease
            if (boost != null) {
                val now = leaseManager.now()
                val expires = boost.expiresAtMillis
                // The remaining lifetime, expires minus now, is added to wallClock(); for example,
                // expires 5000 and now 2000 store wallClock() + 3000.
                if (expires != null && now != null) {
                    // A failure to store the expiry is swallowed, so the refresh below still
                    // launches.
                    runCatching {
                        leaseManager.store.updateLeaseExpiry(boost.leaseId, leaseManager.wallClock() + (expires - now))
                    }
                }
                val config = currentVpnConfig()
                val latestLease = leaseManager.currentLease()
                // Because the caller's coroutineContext carries its Job, the refresh becomes a
                // child of this coroutine rather than of the scope's job.
                leaseManager.scope.launch(coroutineContext) {
                    leaseManager.refreshBoost(config, latestLease)
                }
            }
        }
    }
}
