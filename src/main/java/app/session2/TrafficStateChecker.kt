/*
 * Decides, for free-tier VPN sessions only, whether to run stateQuery and reports whether it
 * answered exhausted. checkTraffic tracks byte usage per session key in volatile fields and first
 * consults the cached state from probe. It allows at most one query per 30 seconds unless the call
 * is forced or usage has passed a threshold. The owner flag makes overlapping calls return false
 * instead of running together. queryWithTimeout bounds each query to 5 seconds and logs its timing
 * and outcome.
 */
package app.session2

import app.model.PersistedVpnSession
import app.model.VpnFailureClassifier
import app.model.VpnTrafficSnapshot
import app.model.TrafficSyncState
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Проверяет состояние трафика сессий бесплатного тарифа и запрашивает его не чаще, чем нужно.
 */
internal class TrafficStateChecker(
    private val probe: suspend () -> TrafficSyncState,
    private val stateQuery: suspend () -> String?,
    private val clock: () -> Long,
    private val isEnabled: () -> Boolean,
    private val onStart: () -> Unit,
    private val onResult: (Boolean) -> Unit,
    private val logger: (String) -> Unit,
) {
    private val wallClock: () -> Long = { System.currentTimeMillis() }
    /**
     * Set while a checkTraffic call runs; a concurrent caller that fails compareAndSet gets false
     * at once.
     */
    private val owner = AtomicBoolean(false)
    @Volatile private var lastKey: String? = null
    @Volatile private var lastElapsed: Long = 0L
    @Volatile private var nextDue: Long? = null
    @Volatile private var lastRun: Long? = null
    @Volatile private var lastClock: Long = 0L

    suspend fun checkTraffic(session: PersistedVpnSession?, usage: VpnTrafficSnapshot, forced: Boolean): Boolean {
        if (session == null || !VpnFailureClassifier.isFreeTier(session)) return false
        if (!owner.compareAndSet(false, true)) return false
        return try {
            val usedBytes = usage.totalBytesSent + usage.totalBytesReceived
            val elapsed = usedBytes.coerceAtLeast(0L)
            val key = "${session.nodeId}|${session.connectionId}|${session.connectionRequestId}"
            val now = clock()
            // A new key means a different session, so the threshold and last run are cleared, and
            // lastClock starts a fresh 30 s quiet period from now.
            if (key != lastKey) {
                lastKey = key
                lastElapsed = elapsed
                lastRun = null
                nextDue = null
                lastClock = now
            } else if (elapsed < lastElapsed) {
                // The counter went down, so the pending threshold is dropped and is recomputed
                // from the cached limit.
                lastElapsed = elapsed
                nextDue = null
            } else {
                lastElapsed = elapsed
            }
            // When enabled, the cached state is skipped: only forced calls query, with
            // injected=true, and onResult is called with true before the query and false after it.
            if (isEnabled()) {
                if (!forced) return false
                onStart()
                lastRun = now
                onResult(true)
                return try {
                    queryWithTimeout(true, true)
                } finally {
                    onResult(false)
                }
            }
            val state = probe()
            if (state.cachedTrafficIsUnlimited) return false
            if (state.cachedTrafficIsExhausted) return true
            val cached = state.cachedTrafficLimitOrDefault().takeIf { it > 0L }
            val due = if (cached != null) {
                // With no stored threshold, the first due point is 110% of the cached limit, e.g.
                // a limit of 1000 gives 1100.
                val threshold = nextDue ?: maxOf(1L, (cached * 1.1).toLong())
                elapsed >= threshold
            } else false
            val last = lastRun ?: lastClock
            // A call that is neither forced nor due returns false within 30 s of the last query,
            // or of the key change if no query has run yet.
            if (!forced && !due && now - last < 30_000L) return false
            val previousRun = lastRun
            // A due but unforced call still needs 30 s since the previous query, unless no query
            // has run yet for this key.
            if (forced || previousRun == null || now - previousRun >= 30_000L) {
                lastRun = now
                val result = queryWithTimeout(forced, false)
                // Следующая проверка — после расхода ещё 10% лимита сверх текущего.
                nextDue = cached?.let { elapsed + maxOf(1L, (it * 0.1).toLong()) }
                result
            } else {
                false
            }
        } finally { owner.set(false) }
    }

    /**
     * Запрашивает состояние трафика не дольше 5 секунд и протоколирует исход запроса.
     */
    suspend fun queryWithTimeout(forced: Boolean, injected: Boolean): Boolean {
        val startAt = wallClock()
        val startTick = clock()
        var result = "error"
        try {
            val outcome = withTimeoutOrNull(5000L) { stateQuery() }
            result = outcome ?: "timeout"
            // Only the literal answer "exhausted" yields true; a timeout gives null and so false.
            return outcome == "exhausted"
        } catch (exception: CancellationException) {
            // Logged as cancelled, then rethrown so that coroutine cancellation still propagates.
            result = "cancelled"
            throw exception
        } catch (exception: Exception) {
            result = "error"
            return false
        } finally {
            val endAt = wallClock()
            logger("traffic_state_query forced=$forced injected=$injected start_utc=${Instant.ofEpochMilli(startAt)} end_utc=${Instant.ofEpochMilli(endAt)} elapsed_ms=${clock() - startTick} deadline_ms=5000 result=$result")
        }
    }
}
