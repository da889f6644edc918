/*
 * Keeps a map of TCP latency snapshots per server, publishes it as a state flow and saves it
 * through the store. restore loads the saved snapshots into the flow. refresh runs under a mutex.
 * It resolves probe targets from the local list, or from backend targets matched by node id. It
 * probes only the targets whose cached value is missing, moved or expired, merges the results and
 * reports them to the backend. It then prunes the map to the current targets and saves it. restore
 * replaces the whole in-memory map with what the store holds.
 */
package com.elteto.core.data

import android.util.Log
import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PassiveServerLatencySnapshot
import com.elteto.core.model.isOnline
import com.elteto.core.model.preferredAndroidProtocol
import com.elteto.core.network.ServerLatencyReportDto
import com.elteto.core.network.ServerLatencyReportRequestDto
import com.elteto.core.network.EltetoApiService
import com.elteto.core.storage.PassiveServerLatencyStateStore
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit

/**
 * A null apiService turns off both backend targets and reporting. The default measureLatency runs
 * TcpLatencyProbe on the IO dispatcher, and clock is injectable so TTL checks can be driven in
 * tests.
 */
class DefaultPassiveServerLatencyRepository(
    private val store: PassiveServerLatencyStateStore,
    private val apiService: EltetoApiService? = null,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val measureLatency: suspend (host: String, port: Int) -> Int = { host, port ->
        withContext(dispatchers.io) {
            TcpLatencyProbe.measure(host = host, port = port)
        }
    },
    private val debugLogging: Boolean = false,
) : PassiveServerLatencyRepository {
    // Keyed by serverId, and written only by restore and refresh.
    private val mutableLatencySnapshots = MutableStateFlow<Map<String, PassiveServerLatencySnapshot>>(emptyMap())
    // Serializes refresh calls so two refreshes cannot interleave merges, pruning and store
    // writes.
    private val refreshMutex = Mutex()

    override val latencySnapshots: StateFlow<Map<String, PassiveServerLatencySnapshot>> =
        mutableLatencySnapshots.asStateFlow()

    override suspend fun restore() {
        // If the store holds two snapshots for one serverId, associateBy keeps the last.
        val restoredSnapshots = store.passiveServerLatencySnapshots.first().associateBy(PassiveServerLatencySnapshot::serverId)
        mutableLatencySnapshots.value = restoredSnapshots
        logDebug("restore count=${restoredSnapshots.size}")
    }

    override suspend fun refresh(servers: List<GroupedServer>, force: Boolean) {
        refreshMutex.withLock {
            // Staleness is judged against this single start time, while each new snapshot stamps
            // its own clock() after the probe finishes.
            val now = clock()
            val probeTargets = resolveProbeTargets(servers)
            // Returning here leaves the map and the store untouched, so nothing is pruned when no
            // server qualifies.
            if (probeTargets.isEmpty()) {
                return
            }

            // A cached measurement is reused only if it targets the same endpoint and is still within the TTL.
            val staleTargets = probeTargets.filter { target ->
                val existing = mutableLatencySnapshots.value[target.serverId]
                // With a measurement at 0, now = 900_000 gives 900_000 >= 900_000, so it is stale,
                // while now = 899_999 keeps it fresh.
                force ||
                    existing == null ||
                    existing.host != target.host ||
                    existing.port != target.port ||
                    now - existing.measuredAtEpochMillis >= CACHE_TTL_MILLIS
            }
            // This early return also skips pruning and saving, so entries for servers that have
            // dropped out stay until a later refresh probes something.
            if (staleTargets.isEmpty()) {
                logDebug("refresh skipped, all latencies fresh")
                return
            }
            logDebug("refresh targets=${probeTargets.size} stale=${staleTargets.size} force=$force")
            // At most three probes run at once, and the remaining async jobs wait here for a
            // permit.
            val semaphore = Semaphore(MAX_CONCURRENT_PROBES)
            // supervisorScope with runCatching turns a failed probe into null, which filterNotNull
            // drops, so that server keeps its previous snapshot.
            val refreshed = supervisorScope {
                staleTargets.map { target ->
                    async(dispatchers.io) {
                        semaphore.withPermit {
                            runCatching {
                                val latencyMs = measureLatency(target.host, target.port)
                                ProbeMeasurement(
                                    target = target,
                                    snapshot = PassiveServerLatencySnapshot(
                                        serverId = target.serverId,
                                        host = target.host,
                                        port = target.port,
                                        latencyMs = latencyMs,
                                        measuredAtEpochMillis = clock(),
                                    ),
                                )
                            }.onFailure { error ->
                                Log.w(TAG, "Latency probe failed for ${target.serverId}", error)
                            }.getOrNull()
                        }
                    }
                }.awaitAll().filterNotNull()
            }
            // Each result is merged into the current map one entry at a time.
            refreshed.forEach { measurement ->
                mutableLatencySnapshots.update { snapshots ->
                    snapshots + (measurement.snapshot.serverId to measurement.snapshot)
                }
            }
            // Reporting happens before pruning and saving, and a reporting failure is only logged.
            reportBackendLatencies(refreshed)

            // Fresh targets that were not re-probed stay, because pruning keeps every id in the
            // full target list, not just the stale ones.
            val activeServerIds = probeTargets.mapTo(linkedSetOf(), ProbeTarget::serverId)
            val updatedSnapshots = mutableLatencySnapshots.value
                .filterKeys(activeServerIds::contains)
                .values
                .sortedBy { it.serverId }
            // Saved in serverId order, and then the flow is replaced with the same pruned set.
            store.setPassiveServerLatencySnapshots(updatedSnapshots)
            mutableLatencySnapshots.value = updatedSnapshots.associateBy(PassiveServerLatencySnapshot::serverId)
        }
    }

    private suspend fun resolveProbeTargets(servers: List<GroupedServer>): List<ProbeTarget> {
        // Local targets come from online servers that have a preferred Android protocol, pairing
        // the server host with that endpoint's port and node id, and distinctBy keeps the first
        // target per server.
        val localTargets = servers
            .asSequence()
            .filter(GroupedServer::isOnline)
            .mapNotNull { server ->
                val endpoint = server.preferredAndroidProtocol ?: return@mapNotNull null
                ProbeTarget(
                    serverId = server.id,
                    nodeId = endpoint.nodeId,
                    host = server.host,
                    port = endpoint.port,
                )
            }
            .distinctBy(ProbeTarget::serverId)
            .toList()
        // Without apiService the local list is final.
        val backendApi = apiService ?: return localTargets

        // Backend targets are only accepted for nodes that are also known locally.
        val localServerIdsByNodeId = localTargets.associate { target -> target.nodeId to target.serverId }
        // A fetch failure yields an empty list, which falls through to ifEmpty and returns the
        // local targets.
        return runCatching {
            withContext(dispatchers.io) { backendApi.getServerPingTargets().servers }
        }.onFailure { error ->
            Log.w(TAG, "Failed to fetch backend latency targets; using local server list", error)
        }.getOrNull()
            .orEmpty()
            .mapNotNull { target ->
                val localServerId = localServerIdsByNodeId[target.nodeId] ?: return@mapNotNull null
                // The host is trimmed and a blank host is rejected, and the port must be positive.
                val host = target.host.trim().takeIf(String::isNotEmpty) ?: return@mapNotNull null
                if (target.port <= 0) return@mapNotNull null
                ProbeTarget(
                    serverId = localServerId,
                    nodeId = target.nodeId,
                    host = host,
                    port = target.port,
                )
            }
            .distinctBy(ProbeTarget::serverId)
            .ifEmpty { localTargets }
    }

    private suspend fun reportBackendLatencies(measurements: List<ProbeMeasurement>) {
        val backendApi = apiService ?: return
        // One report per node: distinctBy keeps the first measurement for each nodeId.
        val reports = measurements
            .map { measurement ->
                ServerLatencyReportDto(
                    nodeId = measurement.target.nodeId,
                    latencyMs = measurement.snapshot.latencyMs,
                )
            }
            .distinctBy(ServerLatencyReportDto::nodeId)
        // Skips the network call when there is nothing to send.
        if (reports.isEmpty()) return

        runCatching {
            withContext(dispatchers.io) {
                backendApi.reportServerLatencies(
                    ServerLatencyReportRequestDto(
                        reports = reports,
                    ),
                )
            }
        }.onFailure { error ->
            Log.w(TAG, "Failed to report backend latency data", error)
        }
    }

    private data class ProbeTarget(
        val serverId: String,
        val nodeId: String,
        val host: String,
        val port: Int,
    )

    private data class ProbeMeasurement(
        val target: ProbeTarget,
        val snapshot: PassiveServerLatencySnapshot,
    )

    private fun logDebug(message: String) {
        /**
         * Debug lines are emitted only when debugLogging is set, while warnings are always logged.
         */
        if (debugLogging) {
            Log.d(TAG, message)
        }
    }

    private companion object {
        const val TAG = "EltetoPassiveLatency"
        /**
         * 15 * 60 * 1_000 = 900_000 ms.
         */
        const val CACHE_TTL_MILLIS = 15 * 60 * 1_000L
        const val MAX_CONCURRENT_PROBES = 3
    }
}
