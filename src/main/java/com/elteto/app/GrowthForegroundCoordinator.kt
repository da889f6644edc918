/*
 * Coalesces foreground refresh work so that callers in the same session and generation share one
 * in-flight status fetch and reuse recent results. onForeground starts or joins a lazily started
 * async run, which fetches status through sharedStatus, reads preferences and then reports
 * activity. foregroundStatus and inAppGrowthEnabled reuse that run or the caches when they match.
 * Every cached or in-flight entry is stamped with the session key and generation, and all reads
 * and publishes of those entries happen under one mutex. invalidate only bumps the generation, so
 * older entries stop matching instead of being cleared.
 */
package com.elteto.app

import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.GrowthStatus
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class GrowthForegroundCoordinator(
    private val scope: CoroutineScope,
    private val refreshStatus: suspend () -> GrowthStatus,
    private val getPreferences: suspend () -> CommunicationPreferences,
    private val reportActivity: suspend () -> Unit,
    private val sessionKey: () -> String,
    private val nowMillis: () -> Long = { System.nanoTime() / 1_000_000L }
) {
    // statusFailure is set only when the status fetch failed, and then both other fields are null;
    // preferences alone is null when only the preferences read failed.
    data class Result(
        val status: GrowthStatus?,
        val preferences: CommunicationPreferences?,
        val statusFailure: Throwable?
    )

    private val mutex = Mutex()
    private val generation = AtomicLong(0L)

    private var foregroundRun: Run<Result>? = null
    private var lastForeground: Stamped<Result>? = null

    private var statusRun: Run<kotlin.Result<GrowthStatus>>? = null
    private var lastStatus: Stamped<GrowthStatus>? = null

    private var lastPreferences: Stamped<CommunicationPreferences>? = null
    // Counts local preference writes, so a read that compares it before and after can tell whether
    // onPreferencesUpdated published while the read was in flight.
    private val preferencesVersion = AtomicLong(0L)

    suspend fun onForeground(): Result {
        val key = sessionKey()
        val active = mutex.withLock {
            val gen = generation.get()
            // Returning from inside the inline withLock returns from onForeground and still
            // releases the lock.
            lastForeground?.takeIf { it.isFresh(key, gen) }?.let { return it.value }
            foregroundRun?.takeIf { it.isShared(key, gen) }?.let { return@withLock it.deferred }

            // With LAZY start the run begins only at await, after the lock is released. Storing it
            // in foregroundRun first lets concurrent callers join it instead of starting a second
            // run.
            scope.async(start = CoroutineStart.LAZY) { runForeground(key, gen) }.also { deferred ->
                foregroundRun = Run(key, gen, deferred)
            }
        }
        return active.await()
    }

    suspend fun foregroundStatus(): GrowthStatus {
        val key = sessionKey()
        val active = mutex.withLock {
            foregroundRun?.takeIf { it.isShared(key, generation.get()) }?.deferred
        } ?: return sharedStatus(key)

        val result = active.await()
        // A foreground run whose status fetch failed rethrows that same failure to this caller.
        return result.status ?: throw result.statusFailure ?: IllegalStateException("growth status unavailable")
    }

    suspend fun inAppGrowthEnabled(): Boolean {
        val session = sessionKey()
        mutex.withLock {
            lastPreferences
                ?.takeIf {
                    it.key == session &&
                        it.generation == generation.get() &&
                        nowMillis() - it.atMillis <= PREFERENCES_TTL_MILLIS
                }
                ?.let { return@withLock it.value }
        }?.let { return it.inAppGrowthEnabled }

        // Captured before the read so that remember refuses to cache a value fetched across an
        // invalidate.
        val generationAtStart = generation.get()
        val versionAtStart = preferencesVersion.get()
        return try {
            val preferences = getPreferences()
            remember(session, generationAtStart, preferences) { stamped ->
                // Skip caching if onPreferencesUpdated published while the read was in
                // flight; this caller still returns its own value.
                if (preferencesVersion.get() == versionAtStart) lastPreferences = stamped
            }
            preferences.inAppGrowthEnabled
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any read failure reports growth as disabled and leaves the cache untouched, so the
            // next call reads again.
            false
        }
    }

    fun invalidate() {
        // Running work is not stopped: in-flight runs finish, but their results fail the
        // generation checks in remember, isFresh and isShared.
        generation.incrementAndGet()
    }

    // Write-through for a local preferences change. preferencesVersion is bumped and
    // lastPreferences published as one unit under the lock, so any preferences read that
    // raced this write is detectably stale in its remember() instead of overwriting the
    // fresh cache.
    suspend fun onPreferencesUpdated(preferences: CommunicationPreferences) {
        val key = sessionKey()
        mutex.withLock {
            preferencesVersion.incrementAndGet()
            lastPreferences = Stamped(key, generation.get(), nowMillis(), preferences)
        }
    }

    private suspend fun sharedStatus(key: String): GrowthStatus {
        var startedGeneration = 0L
        val active = mutex.withLock {
            // Assigned inside the lock because the withLock block itself yields the deferred, not
            // the generation.
            startedGeneration = generation.get()
            lastStatus?.takeIf { it.isFresh(key, startedGeneration) }?.let { return it.value }
            statusRun?.takeIf { it.isShared(key, startedGeneration) }?.let { return@withLock it.deferred }

            scope.async(start = CoroutineStart.LAZY) { captureStatus() }.also { deferred ->
                statusRun = Run(key, startedGeneration, deferred)
            }
        }
        val result = active.await()
        // A failed fetch throws here without caching anything. The completed run no longer counts
        // as shared, so the next caller starts a new fetch.
        val status = result.getOrThrow()
        remember(key, startedGeneration, status) { lastStatus = it }
        return status
    }

    private suspend fun captureStatus(): kotlin.Result<GrowthStatus> =
        try {
            // Wrapping the failure lets the deferred complete normally, so every joiner gets the
            // same failure from getOrThrow, while cancellation still propagates.
            kotlin.Result.success(refreshStatus())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            kotlin.Result.failure(e)
        }

    private suspend fun runForeground(key: String, generationAtStart: Long): Result {
        val status = try {
            sharedStatus(key)
        } catch (e: CancellationException) {
            throw e
        } catch (failure: Throwable) {
            // The early return skips lastForeground, so the next onForeground starts a fresh run
            // instead of reusing the failure.
            return Result(null, null, failure)
        }

        val versionAtStart = preferencesVersion.get()
        val preferences = try {
            getPreferences()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        // Same reject-on-conflict rule as inAppGrowthEnabled's remember(): a preferences
        // publish that raced this read isn't ours to cache over.
        remember(key, generationAtStart, preferences) { stamped ->
            if (preferencesVersion.get() == versionAtStart) {
                // A failed read passes null here, which clears lastPreferences rather than keeping
                // the older value.
                lastPreferences = stamped.value?.let { Stamped(stamped.key, stamped.generation, stamped.atMillis, it) }
            }
        }

        try {
            reportActivity()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Activity reporting is best effort.
        }

        // Only runs whose status succeeded reach lastForeground.
        return Result(status, preferences, null).also { foreground ->
            remember(key, generationAtStart, foreground) { lastForeground = it }
        }
    }

    // Validates session and generation INSIDE the mutex so no await can ever publish data
    // that a concurrent invalidate/session-switch has already declared stale.
    private suspend fun <T> remember(
        key: String,
        generationAtStart: Long,
        value: T,
        store: (Stamped<T>) -> Unit
    ) {
        mutex.withLock {
            // For example, a run started at generation 3 that finishes after invalidate moved the
            // generation to 4 is discarded, as is one started under a session key that has since
            // changed.
            if (key != sessionKey() || generationAtStart != generation.get()) return
            store(Stamped(key, generationAtStart, nowMillis(), value))
        }
    }

    private class Run<T>(
        val key: String,
        val generation: Long,
        val deferred: Deferred<T>
    )

    private class Stamped<T>(
        val key: String,
        val generation: Long,
        val atMillis: Long,
        val value: T
    )

    private fun <T> Stamped<T>.isFresh(expectedKey: String, expectedGeneration: Long): Boolean =
        key == expectedKey &&
            this.generation == expectedGeneration &&
            nowMillis() - atMillis <= COALESCE_WINDOW_MILLIS

    private fun <T> Run<T>.isShared(expectedKey: String, expectedGeneration: Long): Boolean =
        key == expectedKey && generation == expectedGeneration && !deferred.isCompleted

    companion object {
        const val COALESCE_WINDOW_MILLIS = 5_000L
        /**
         * 600_000 ms, or ten minutes, for preference reads; status and foreground results live
         * only for COALESCE_WINDOW_MILLIS.
         */
        const val PREFERENCES_TTL_MILLIS = 10 * 60_000L
    }
}
