/*
 * Keeps a per-server latency snapshot map in a StateFlow that can be seeded from the store and is
 * refreshed by probing servers. Each refresh runs under a mutex. It picks targets from the
 * backend's ping list (mapped onto known online servers) or from the local list. It then probes
 * only targets that are stale or have moved, at most three at a time. Results are merged, sent to
 * the backend, pruned to the current targets and persisted.
 */
package app.billing

import android.util.Log
import app.network.dto.ClientApi
import app.network.dto.ServerLatencyReportDto
import app.storage.BootstrapStore
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import net.alletec.AppDispatchers

class LatencyReporter(
    private val store: BootstrapStore,
    private val backend: ClientApi?,
    private val dispatchers: AppDispatchers
) {
    /**
     * Wall-clock epoch milliseconds, used both for staleness checks and as the clock handed to
     * each probe.
     */
    private val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * Runs the measurement on the IO dispatcher, so slow connects never block the caller's thread.
     */
    private val probe: suspend (ProbeTarget, () -> Long) -> ProbeMeasurement = { target, currentTime ->
        withContext(dispatchers.io) {
            PassiveLatencyProbe.measure(target, clock = currentTime)
        }
    }
    /**
     * Keyed by serverId.
     */
    private val latencyState = MutableStateFlow<Map<String, PassiveServerLatencySnapshot>>(emptyMap())
    /**
     * Serializes whole refreshes, so overlapping calls cannot interleave their state merges and
     * persists.
     */
    private val mutex = Mutex()

    val latencySnapshots: StateFlow<Map<String, PassiveServerLatencySnapshot>> = latencyState.asStateFlow()

    suspend fun restoreFromStore() {
        // Reads only the current persisted list, and later store changes are not followed.
        // Duplicate serverIds keep the last entry.
        val persisted = store.latencySnapshots.first()
        latencyState.value = persisted.associateBy { it.serverId }
    }

    suspend fun refresh(serverTargets: List<ProbeTarget>, force: Boolean) {
        mutex.withLock {
            val now = clock()
            val targets = fetchBackendTargets(serverTargets)
            if (targets.isEmpty()) {
                // With no targets, state and store are left untouched.
                return
            }

            // Skip targets measured recently at the same address unless a refresh is forced.
            val targetsToProbe = targets.filterNot { target ->
                val snapshot = latencyState.value[target.serverId]
                // A target is skipped when its snapshot is under 15 minutes old at the same host
                // and port. Measured 10 min ago it is skipped, 16 min ago it is probed, and a
                // changed port is probed at once.
                !force &&
                    snapshot != null &&
                    snapshot.host == target.host &&
                    snapshot.port == target.port &&
                    now - snapshot.measuredAtEpochMillis < REFRESH_INTERVAL_MS
            }

            if (targetsToProbe.isEmpty()) {
                // When everything is fresh, nothing is reported or persisted.
                return
            }

            // A new semaphore per refresh caps in-flight probes at three. A probe exception
            // cancels its siblings and leaves through withLock, which releases the mutex.
            val semaphore = Semaphore(PROBE_CONCURRENCY)
            val measurements = coroutineScope {
                targetsToProbe.map { target ->
                    async {
                        semaphore.withPermit {
                            probe(target, clock)
                        }
                    }
                }.awaitAll()
            }

            measurements.forEach { measurement ->
                latencyState.update { snapshots ->
                    snapshots + (measurement.snapshot.serverId to measurement.snapshot)
                }
            }

            reportLatencies(measurements)

            // Drops snapshots for servers no longer targeted and orders the rest newest first. If
            // the targets are now A and B, a stored C is removed.
            val retained = targets
                .map { it.serverId }
                .toSet()
                .let { trackedServerIds ->
                    latencyState.value.filterKeys { it in trackedServerIds }.values.sortedByDescending { it.measuredAtEpochMillis }
                }

            store.persistSnapshots(retained)
            // Replacing the whole map is what applies the pruning to observers.
            latencyState.value = retained.associateBy { it.serverId }
        }
    }

    private suspend fun reportLatencies(measurements: List<ProbeMeasurement>) {
        // Without a backend client, results stay local.
        val backend = backend ?: return
        // distinctBy keeps the first measurement for each nodeId.
        val reports = measurements.map { measurement ->
            ServerLatencyReportDto(
                nodeId = measurement.target.nodeId,
                latencyMs = measurement.snapshot.latencyMs
            )
        }.distinctBy { it.nodeId }

        if (reports.isEmpty()) return
        // A failed submit is only logged, so the refresh still persists.
        runCatching {
            withContext(dispatchers.io) {
                backend.submitServerLatency(reports)
            }
        }.onFailure {
            Log.w(TAG, "Failed to report backend latency data", it)
        }
    }

    private suspend fun fetchBackendTargets(serverTargets: List<ProbeTarget>): List<ProbeTarget> {
        // Only online servers become fallback targets.
        val fallbackTargets = serverTargets
            .asSequence()
            .filter { it.isOnline }
            .map { server ->
                ProbeTarget(
                    serverId = server.serverId,
                    nodeId = server.nodeId,
                    host = server.host,
                    port = server.port
                )
            }
            .toList()

        val backend = backend ?: return fallbackTargets
        // If two servers share a nodeId, the last one wins.
        val serverIdByNodeId = fallbackTargets.associate { it.nodeId to it.serverId }
        val backendTargets = runCatching {
            withContext(dispatchers.io) {
                backend.getServerPingTargets()
            }
        }.onFailure {
            Log.w(TAG, "Failed to fetch backend latency targets; using local server list", it)
        }.getOrDefault(emptyList())

        if (backendTargets.isEmpty()) {
            // Both a failed fetch and an empty list fall back to local targets.
            return fallbackTargets
        }

        // Backend entries are dropped for unknown nodes, blank hosts or non-positive ports. Hosts
        // are trimmed, and the first entry per serverId is kept.
        val backendProbeTargets = backendTargets.mapNotNull { target ->
            val serverId = serverIdByNodeId[target.nodeId] ?: return@mapNotNull null
            val host = target.host.trim()
            if (host.isEmpty() || target.port <= 0) return@mapNotNull null
            ProbeTarget(
                serverId = serverId,
                nodeId = target.nodeId,
                host = host,
                port = target.port
            )
        }.distinctBy { it.serverId }

        // If every backend entry was rejected, local targets are used instead.
        return backendProbeTargets.ifEmpty { fallbackTargets }
    }

    companion object {
        /**
         * 15 minutes = 900,000 ms.
         */
        private const val REFRESH_INTERVAL_MS = 15L * 60L * 1_000L
        private const val PROBE_CONCURRENCY = 3
        private const val TAG = "NovaPassiveLatency"
    }
}
