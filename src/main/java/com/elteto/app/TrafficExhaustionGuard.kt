/*
 * Decides whether a session that counts toward the free quota has used up its traffic, while
 * limiting how often the server is asked. confirmExhausted keeps byte and time counters for each
 * session and answers from the cached state when it can. It starts timedQuery only when a byte
 * threshold, the recheck interval or a forced check calls for one. An atomic flag lets one check
 * run at a time, and any overlapping call returns false. timedQuery bounds each refresh by a
 * timeout and traces the outcome.
 */
package com.elteto.app

import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.countsTowardFreeQuota
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withTimeoutOrNull

internal class TrafficExhaustionGuard(
    private val trafficState: suspend () -> TrafficSyncState,
    private val refreshTrafficState: suspend () -> Boolean,
    private val nowMillis: () -> Long,
    private val queryTimeoutInjected: () -> Boolean = { false },
    private val onInjectedForcedQuery: () -> Unit = {},
    private val armQueryHang: (Boolean) -> Unit = {},
    private val trace: (String) -> Unit = {},
    private val wallClockMillis: () -> Long = { System.currentTimeMillis() },
) {
    // Claimed by compareAndSet on entry and cleared in the finally block, so an overlapping caller
    // gets false instead of waiting.
    private val checking = AtomicBoolean(false)
    // Start of the time window for the current session until its first query sets
    // lastCheckAtMillis.
    @Volatile private var firstSampleAtMillis = 0L
    @Volatile private var lastCheckAtMillis: Long? = null
    // Byte total that triggers the next query; null means use the limit scaled by
    // FIRST_CHECK_RATIO.
    @Volatile private var nextCheckBytes: Long? = null
    @Volatile private var trackedSessionKey: String? = null
    @Volatile private var lastSessionBytes = 0L

    // Checks the same conditions as the guard in confirmExhausted, but the flag may be taken
    // before that call claims it.
    fun mayNeedCheck(session: PersistedVpnSession?): Boolean =
        session != null && session.countsTowardFreeQuota && !checking.get()

    suspend fun confirmExhausted(
        session: PersistedVpnSession?,
        snapshot: VpnTrafficSnapshot,
        forceCheck: Boolean = false,
    ): Boolean {
        if (session == null || !session.countsTowardFreeQuota || !checking.compareAndSet(false, true)) return false
        try {
            val totalBytes = (snapshot.totalBytesSent + snapshot.totalBytesReceived).coerceAtLeast(0L)
            val sessionKey = "${session.nodeId}|${session.connectionId}|${session.connectionRequestId}"
            val now = nowMillis()
            // A change in any of the three ids starts a fresh session and clears both the byte
            // threshold and the query time.
            if (sessionKey != trackedSessionKey) {
                trackedSessionKey = sessionKey
                nextCheckBytes = null
                lastCheckAtMillis = null
                firstSampleAtMillis = now
            } else if (totalBytes < lastSessionBytes) {
                nextCheckBytes = null
            }
            lastSessionBytes = totalBytes

            // With the injected timeout, only forced checks query, and the hang is disarmed in
            // finally even if the query throws.
            if (queryTimeoutInjected()) {
                if (!forceCheck) {
                    return false
                }
                onInjectedForcedQuery()
                lastCheckAtMillis = now
                armQueryHang(true)
                return try {
                    timedQuery(forced = true, injected = true)
                } finally {
                    armQueryHang(false)
                }
            }

            val state = trafficState()
            if (state.cachedTrafficIsUnlimited) {
                return false
            }
            if (state.cachedTrafficIsExhausted) {
                return true
            }

            // A non-positive limit disables the byte trigger, leaving only the time trigger or a
            // forced check.
            val claimedLimit = state.effectiveTrafficLimit.takeIf { it > 0 }
            val byteTriggerReached = claimedLimit != null &&
                totalBytes >= (nextCheckBytes ?: claimedLimit.scaled(FIRST_CHECK_RATIO))
            val timeReference = lastCheckAtMillis ?: firstSampleAtMillis
            val byteTriggerDue = forceCheck || byteTriggerReached ||
                now - timeReference >= MIN_RECHECK_INTERVAL_MILLIS
            // An unforced query is refused within 30 s of the previous query, even after the byte
            // threshold is reached.
            if (!byteTriggerDue ||
                (!forceCheck && lastCheckAtMillis?.let { now - it < MIN_RECHECK_INTERVAL_MILLIS } == true)
            ) {
                return false
            }

            // Stamped before the query, so a timeout or error still starts a new interval.
            lastCheckAtMillis = now
            val result = timedQuery(forced = forceCheck, injected = false)
            // The threshold advances whatever the result, and it is null when there is no limit.
            nextCheckBytes = claimedLimit?.let { totalBytes + claimedLimit.scaled(RECHECK_STEP_RATIO) }
            return result
        } finally {
            checking.set(false)
        }
    }

    // Returns true only for "exhausted". A timeout, a failed refresh or an exception gives false,
    // and cancellation is rethrown after its result is recorded.
    private suspend fun timedQuery(forced: Boolean, injected: Boolean): Boolean {
        val startUtc = wallClockMillis()
        val startMonotonic = nowMillis()
        var result = "error"
        return try {
            val probe = withTimeoutOrNull(REFRESH_TIMEOUT_MILLIS) {
                if (!refreshTrafficState()) {
                    "error"
                } else if (trafficState().isTrafficExhausted) {
                    "exhausted"
                } else {
                    "not_exhausted"
                }
            } ?: "timeout"
            result = probe
            probe == "exhausted"
        } catch (cancellation: CancellationException) {
            result = "cancelled"
            throw cancellation
        } catch (exception: Exception) {
            false
        } finally {
            val endUtc = wallClockMillis()
            val elapsed = nowMillis() - startMonotonic
            // Start and end come from the wall clock, while elapsed uses nowMillis.
            trace(
                "traffic_state_query forced=$forced injected=$injected " +
                    "start_utc=${Instant.ofEpochMilli(startUtc)} end_utc=${Instant.ofEpochMilli(endUtc)} " +
                    "elapsed_ms=$elapsed deadline_ms=$REFRESH_TIMEOUT_MILLIS result=$result"
            )
        }
    }

    // Truncates and floors at 1, so 5 × 0.10 = 0.5 becomes 1 rather than 0.
    private fun Long.scaled(ratio: Double): Long = (this * ratio).toLong().coerceAtLeast(1L)

    internal companion object {
        const val REFRESH_TIMEOUT_MILLIS = 5_000L
        const val MIN_RECHECK_INTERVAL_MILLIS = 30_000L
        const val FIRST_CHECK_RATIO = 1.10
        const val RECHECK_STEP_RATIO = 0.10
    }
}
