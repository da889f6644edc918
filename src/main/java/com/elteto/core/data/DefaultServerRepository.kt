/*
 * Holds the current grouped-server snapshot in state flows, fills it from a per-owner cache on
 * restore, and replaces it from the network on refresh. Concurrent refresh calls for the same
 * session share one in-flight deferred result. A ticket from ServerRefreshGenerationGate must pass
 * applyIfCurrent before a finished response is saved and published, and clear runs through the
 * same gate. An applied refresh records a FreshResult (time, session, language), which
 * hasFreshSnapshot uses to report a result under 30 seconds old.
 */
package com.elteto.core.data

import android.util.Log
import com.elteto.core.common.AppDispatchers
import com.elteto.core.common.AppResult
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.isSameAuthorityGeneration
import com.elteto.core.network.toDomain
import com.elteto.core.storage.GroupedServerCacheStore
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DefaultServerRepository(
    private val apiService: EltetoApiService,
    private val cacheStore: GroupedServerCacheStore,
    private val freeSharedNodesEnabled: suspend () -> Boolean = { false },
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val debugLogging: Boolean = false,
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
    private val monotonicMillis: () -> Long = { System.nanoTime() / 1_000_000L },
    private val requestLanguage: () -> String? = { null },
) : ServerRepository {
    private val mutableGroupedServers = MutableStateFlow<List<GroupedServer>>(emptyList())
    private val mutableGroupedServerSnapshot = MutableStateFlow(GroupedServerSnapshot())
    private val mutableEphemeralSelectedServerId = MutableStateFlow<String?>(null)
    private val refreshGenerationGate = ServerRefreshGenerationGate(sessionSnapshotProvider)
    private val inFlightLock = Any()
    // Guarded by inFlightLock; holds the refresh that later callers with the same session join
    // instead of starting their own.
    private var inFlight: InFlightRefresh? = null
    // Set only after an applied refresh; restoreCache and clear reset it to null.
    @Volatile private var freshResult: FreshResult? = null
    // Owner of the data now in the flows; performRefresh compares it with the current owner to
    // detect a switch.
    @Volatile private var snapshotOwner: String? = null

    override val groupedServers: StateFlow<List<GroupedServer>> = mutableGroupedServers.asStateFlow()
    override val groupedServerSnapshot: StateFlow<GroupedServerSnapshot> =
        mutableGroupedServerSnapshot.asStateFlow()
    override val ephemeralSelectedServerId: StateFlow<String?> =
        mutableEphemeralSelectedServerId.asStateFlow()

    // Returns true only when servers are shown, the marker is 0 to 29_999 ms old, and both session
    // and language still match. For example, a marker at 10_000 checked at 45_000 gives an age of
    // 35_000, so the result is false; a negative age is also false.
    fun hasFreshSnapshot(): Boolean {
        val marker = freshResult ?: return false
        val age = monotonicMillis() - marker.atMillis
        return mutableGroupedServers.value.isNotEmpty() &&
            age in 0 until 30_000L &&
            sameSessionAs(marker.session, sessionSnapshotProvider?.currentSessionSnapshot()) &&
            marker.language == requestLanguage()
    }

    // Builds "type:authority" from the current session. It is null when there is no provider, no
    // session or a blank authority, and the cache is then keyed by a null owner.
    private fun currentOwner(): String? = sessionSnapshotProvider?.currentSessionSnapshot()?.let { snapshot ->
        snapshot.authorityId?.takeIf { it.isNotBlank() }?.let { authority ->
            "${snapshot.type}:$authority"
        }
    }

    override suspend fun restoreCache(): List<GroupedServer> {
        // Cleared first, so data loaded from the cache never counts as fresh.
        freshResult = null
        val owner = currentOwner()
        val snapshot = withContext(dispatchers.io) {
            val enabled = freeSharedNodesEnabled()
            val cached = cacheStore.load(owner) ?: GroupedServerSnapshot()
            cached.withVisibleSupportedServers(enabled)
        }
        snapshotOwner = owner
        updateSnapshot(snapshot)
        logDebug("restoreCache count=${snapshot.servers.size} mode=${snapshot.networkAccess.mode}")
        return snapshot.servers
    }

    override suspend fun refresh(): AppResult<List<GroupedServer>> {
        // Loops so a caller whose joined refresh was cancelled can retry, and may then run the
        // request itself.
        while (true) {
            val session = sessionSnapshotProvider?.currentSessionSnapshot()
            val mine = CompletableDeferred<AppResult<List<GroupedServer>>>()
            val existing = synchronized(inFlightLock) {
                val current = inFlight
                // Joins only a refresh for the same session. Otherwise it replaces the entry, and
                // the older refresh keeps running without new joiners.
                if (current != null && sameSessionAs(current.session, session)) current.result
                else {
                    inFlight = InFlightRefresh(session, mine)
                    null
                }
            }
            if (existing != null) {
                try {
                    return existing.await()
                } catch (waitCancellation: Throwable) {
                    // await also throws when the owner cancels its deferred. ensureActive rethrows
                    // only if this caller was cancelled; otherwise the loop retries.
                    coroutineContext.ensureActive()
                    continue
                }
            }
            try {
                val result = performRefresh()
                mine.complete(result)
                return result
            } catch (failure: Throwable) {
                // Cancels the deferred so joined waiters wake and retry instead of waiting
                // forever.
                mine.cancel()
                throw failure
            } finally {
                synchronized(inFlightLock) {
                    // Identity check keeps a newer caller's entry from being removed when it has
                    // replaced this one.
                    if (inFlight?.result === mine) inFlight = null
                }
            }
        }
    }

    // With only one session null the result is false; with both null it is true.
    private fun sameSessionAs(
        session: RequestSessionSnapshot?,
        other: RequestSessionSnapshot?,
    ): Boolean = if (session != null && other != null) session.isSameAuthorityGeneration(other)
    else session == other

    private suspend fun performRefresh(): AppResult<List<GroupedServer>> = withContext(dispatchers.io) {
        val ticket = refreshGenerationGate.begin()
        val languageAtStart = requestLanguage()
        clearEphemeralSelection()
        val owner = currentOwner()
        // When the owner has changed since the last applied data, the cache and flows are emptied
        // before the request. This runs only when both owners are known.
        if (owner != null && snapshotOwner != null && snapshotOwner != owner) {
            cacheStore.clear()
            updateSnapshot(GroupedServerSnapshot())
        }
        logDebug("refresh request start")
        val snapshot = try {
            val response = apiService.getGroupedServers()
            response.toDomain(freeSharedNodesEnabled()).withVisibleSupportedServers(freeSharedNodesEnabled = true)
        } catch (throwable: Throwable) {
            Log.e("EltetoServers", "refresh request failed", throwable)
            // A failed request leaves the cache, the flows and freshResult unchanged.
            return@withContext AppResult.Failure(throwable)
        }
        // No servers and no auto-connect candidates counts as a failure, so the previous cache
        // stays.
        if (snapshot.servers.isEmpty() && snapshot.autoConnect?.candidates.isNullOrEmpty()) {
            logDebug("refresh response had zero servers; cache kept")
            return@withContext AppResult.Failure(EmptyServerListException())
        }
        val applied = refreshGenerationGate.applyIfCurrent(ticket) {
            cacheStore.save(snapshot, owner)
            snapshotOwner = owner
            updateSnapshot(snapshot)
            // If the language changed during the request, no freshness marker is kept, so
            // hasFreshSnapshot stays false.
            freshResult = if (languageAtStart == requestLanguage()) FreshResult(
                atMillis = monotonicMillis(),
                session = ticket.session,
                language = languageAtStart,
            ) else null
        }
        if (!applied) {
            logDebug("refresh response ignored because a newer session or refresh exists")
            // A superseded response is dropped, and the caller gets the list already shown.
            return@withContext AppResult.Success(mutableGroupedServers.value)
        }
        logDebug("refresh request success count=${snapshot.servers.size} mode=${snapshot.networkAccess.mode}")
        AppResult.Success(snapshot.servers)
    }

    override suspend fun clear() {
        // Clearing runs inside the same gate whose applyIfCurrent guards saving in performRefresh.
        refreshGenerationGate.invalidateAndClear {
            freshResult = null
            withContext(dispatchers.io) {
                cacheStore.clear()
            }
            snapshotOwner = null
            updateSnapshot(GroupedServerSnapshot())
            clearEphemeralSelection()
        }
        logDebug("clear cache")
    }

    private fun logDebug(message: String) {
        if (debugLogging) {
            Log.d("EltetoServers", message)
        }
    }

    private fun updateSnapshot(snapshot: GroupedServerSnapshot) {
        // Both flows are written together, so the list always equals the snapshot's servers.
        mutableGroupedServerSnapshot.value = snapshot
        mutableGroupedServers.value = snapshot.servers
    }

    override fun selectEphemeralServer(serverId: String) {
        mutableEphemeralSelectedServerId.value = serverId
    }

    override fun clearEphemeralSelection() {
        mutableEphemeralSelectedServerId.value = null
    }

    override suspend fun applyFreeSharedNodesFlag(enabled: Boolean) {
        // Enabling the flag returns at once; only disabling filters the current snapshot.
        if (enabled) return
        withContext(dispatchers.io) {
            val filtered = mutableGroupedServerSnapshot.value.withVisibleSupportedServers(
                freeSharedNodesEnabled = false,
            )
            if (filtered != mutableGroupedServerSnapshot.value) {
                // Saved and published only when filtering actually removed something.
                cacheStore.save(filtered)
                updateSnapshot(filtered)
            }
            // Drop the ephemeral selection when it is no longer among the visible servers.
            val selected = mutableEphemeralSelectedServerId.value
            if (selected != null && filtered.servers.none { it.id == selected }) {
                clearEphemeralSelection()
            }
        }
    }

    // Links the session a refresh started under with the deferred that joined callers await.
    private class InFlightRefresh(
        val session: RequestSessionSnapshot?,
        val result: CompletableDeferred<AppResult<List<GroupedServer>>>,
    )

    // Time, session and language of the last applied refresh, compared in hasFreshSnapshot.
    private data class FreshResult(
        val atMillis: Long,
        val session: RequestSessionSnapshot?,
        val language: String?,
    )
}
