/*
 * Loads a server list, merges it with the locally stored snapshot for the current user key, and
 * publishes the result to state flows. Concurrent acquireInstance calls with the same identity
 * share one run: the first caller registers a deferred under the monitor, and later callers await
 * it. The owner runs performAcquire on the IO dispatcher inside a new ticket generation. That run
 * refetches only when the user key changed or the cached result no longer matches.
 */
package app.billing

import app.auth.TaggedWrapper
import app.main.filterVisibleItems
import app.model.GroupedServerSnapshot
import app.network.dto.ClientApi
import app.network.dto.ErrorUtils
import app.network.dto.RequestSessionSnapshot
import app.session2.DefaultValueProvider
import app.session2.TaggedHolder
import app.storage.JsonFileStore
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import net.alletec.AppDispatchers
import net.alletec.Result

class GeoRepository(
    private val config: ClientApi,
    private val store: JsonFileStore,
    private val fetcher: suspend () -> Boolean,
    private val dispatchers: AppDispatchers,
    private val source: TaggedWrapper?,
    private val nowProvider: () -> Long,
) {
    private val timeProvider = DefaultValueProvider(12)
    private val statusFlow = MutableStateFlow<List<ServerItem>>(emptyList())
    private val resultFlow = MutableStateFlow(GroupedServerSnapshot())
    private val serverIdFlow = MutableStateFlow<String?>(null)
    private val lock = TicketIssuer(source)
    private var inFlight: TaggedHolder? = null
    private val monitor = Any()

    @Volatile
    private var cachedResult: FreshResult? = null
    @Volatile
    private var lastServerId: String? = null

    private val statusState = statusFlow.asStateFlow()
    val resultState = resultFlow.asStateFlow()
    val serverIdState = serverIdFlow.asStateFlow()

    @Suppress("UNCHECKED_CAST")
    suspend fun acquireInstance(): Result {
        while (true) {
            val identity = source?.getUserState()
            val owner = CompletableDeferred<Result>()
            // Join a running request for the same identity, or register this one as the running request
            val shared = synchronized(monitor) {
                val active = inFlight
                // Identities match through isSameIdentity when both are present, otherwise only
                // when both are null.
                val previous = active?.first as RequestSessionSnapshot?
                if (active != null &&
                    (if (previous != null && identity != null) ErrorUtils.isSameIdentity(previous, identity) else previous == identity)
                ) {
                    active.second as CompletableDeferred<Result>
                } else {
                    inFlight = TaggedHolder(identity, 12, owner)
                    null
                }
            }
            if (shared != null) {
                // A cancelled owner makes await fail and yield null; ensureActive then rethrows if
                // this caller itself was cancelled, else the loop retries and may become the
                // owner.
                val awaited = runCatching { shared.await() }.getOrNull()
                if (awaited != null) {
                    return awaited
                }
                coroutineContext.ensureActive()
                continue
            }

            return try {
                val result = withContext(dispatchers.io) { performAcquire() }
                owner.complete(result)
                result
            } catch (error: Throwable) {
                // Cancelling instead of completing wakes waiters so they retry rather than hang.
                owner.cancel()
                throw error
            } finally {
                synchronized(monitor) {
                    // Clears the slot only if it still holds this caller's deferred, so a newer
                    // registration is not removed.
                    if (inFlight?.second === owner) {
                        inFlight = null
                    }
                }
            }
        }
    }

    private suspend fun performAcquire(): Result = lock.runWithNewGeneration {
        val identity = source?.getUserState()
        if (shouldRefresh(identity)) {
            try {
                fetchOutput()
                // Only a successful fetch stamps the current time; a failure or skipped refresh
                // yields 0.
                Result(completedAtMillis = nowProvider())
            } catch (error: Throwable) {
                Result(completedAtMillis = 0L)
            }
        } else {
            Result(completedAtMillis = 0L)
        }
    }

    private fun shouldRefresh(identity: RequestSessionSnapshot?): Boolean {
        // Before any fetch both values may be null, and that counts as unchanged, so the decision
        // moves on to the cached result.
        if (lastServerId != buildKey()) {
            return true
        }
        val result = cachedResult ?: return true
        return !result.matches(identity, nowProvider(), false)
    }

    suspend fun fetchOutput(): List<ServerItem> {
        // The cached result is dropped before fetching, so a fetch that throws leaves no stale
        // match behind.
        cachedResult = null

        val key = buildKey()
        val filtered = withContext(dispatchers.io) {
            val entity = fetcher()
            val local = store.load(key)
            val preferred = filterVisibleItems(local ?: GroupedServerSnapshot(), entity)
            preferred
        }

        // The key is recorded only after the fetch and merge succeed, so a failure makes the next
        // check refresh again.
        lastServerId = key
        publish(filtered)
        return filtered.servers
    }

    fun getStatus(): StateFlow<List<ServerItem>> = statusState

    fun clearServerId() {
        serverIdFlow.value = null
    }

    fun setServerId(serverId: String) {
        // Only sets the id when none is held, so a second call is ignored until clearServerId
        // runs.
        serverIdFlow.compareAndSet(null, serverId)
    }

    fun buildKey(): String? {
        val state = source?.getUserState() ?: return null
        // For example, type A and authorityId 42 give "A:42"; a blank or missing authorityId gives
        // null.
        return state.authorityId?.takeUnless { it.isBlank() }?.let { "${state.type}:$it" }
    }

    fun publish(snapshot: GroupedServerSnapshot) = snapshot.let { nnSnapshot ->
        resultFlow.value = nnSnapshot
        // Written after resultFlow, so collectors may briefly see a new snapshot with the old
        // list.
        statusFlow.value = nnSnapshot.servers
    }


    suspend fun refreshLocked() {
        // Runs the reset job under a fresh generation of the same issuer that performAcquire uses.
        lock.runWithNewGeneration { SessionResetJob(this).run() }
    }
}
