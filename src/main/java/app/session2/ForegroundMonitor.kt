/*
 * Caches a growth status, communication preferences and a combined lookup result in memory, each
 * tagged with the key from keyProvider and the version counter current when it was written.
 * getLookupResult and fetchStatus keep one lazy Deferred per key and version, so concurrent
 * callers await the same load instead of starting another. awaitStatus chains the status fetch,
 * the preference refresh and the checker call. Every entry and slot is read and written under the
 * single mutex, and refreshEntry drops any result whose key or version no longer match.
 */
package app.session2

import app.common.VersionedSlot
import app.model.CommunicationPreferences
import app.model.GrowthStatus
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 前台會話相關資料快取與查詢：成長狀態與配額偵測。
 *
 * 快取條目以「金鑰 + 設定版本」識別；狀態條目於 5 秒內重用，偏好條目於 10 分鐘內重用。
 * 純記憶體、不持久化。
 */
internal class ForegroundMonitor(
    private val scope: CoroutineScope,
    private val loader: suspend () -> GrowthStatus,
    private val refresher: suspend () -> CommunicationPreferences,
    private val checker: suspend () -> Unit,
    private val keyProvider: () -> String,
) {
    private var statusEntry: CacheEntry<GrowthStatus>? = null
    private var quotaEntry: CacheEntry<CommunicationPreferences?>? = null
    private var growthEntry: CacheEntry<LookupResult>? = null
    private var primaryDeferred: VersionedSlot<String, Deferred<LookupResult>>? = null
    private var secondaryDeferred: VersionedSlot<String, Deferred<Result<GrowthStatus>>>? = null

    private val clock: () -> Long = { System.currentTimeMillis() }
    private val mutex = Mutex()
    private val version = AtomicLong(0)
    private val generation = AtomicLong(0)

    /**
     * Cancellation is rethrown so it propagates, while other failures become Result.failure; the
     * shared Deferred then completes normally, and each awaiter meets the error through
     * getOrThrow.
     */
    private suspend fun loadStatusCatching(): Result<GrowthStatus> =
        try {
            Result.success(loader())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

    /**
     * The timeout argument is used as the version in refreshEntry; getLookupResult passes the
     * version it read under the lock, so results for an older version are discarded.
     */
    suspend fun awaitStatus(key: String, timeout: Long): LookupResult {
        val status =
            try {
                fetchStatus(key)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                return LookupResult(null, null, e)
            }
        // This snapshot is taken after the status fetch, so a storeQuotaEntry call that lands
        // before the quota write below stops the refreshed preferences from replacing it.
        val snapshotGen = generation.get()
        val prefs =
            try {
                refresher()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A failed refresh still caches null, which checkQuota treats as a miss and
                // refreshes again.
                null
            }
        refreshEntry<CommunicationPreferences?>(key, timeout, prefs) {
            // 期間若已有明確寫入（世代已變）則不覆蓋。
            if (generation.get() == snapshotGen) quotaEntry = it
        }
        try {
            checker()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // 配置刷新為盡力而為；失敗不影響狀態/配置回應。
        }
        val result = LookupResult(status, prefs, null)
        refreshEntry(key, timeout, result) { growthEntry = it }
        return result
    }

    suspend fun getGrowthStatus(): GrowthStatus {
        val key = keyProvider()
        val seat: Deferred<LookupResult> =
            mutex.withLock {
                // This only joins a pending lookup; when none is pending, it calls fetchStatus
                // directly and creates no combined lookup.
                primaryDeferred?.takeIf { isUsable(it, key, version.get()) }?.value
            } ?: return fetchStatus(key)
        val result = seat.await()
        // A null status means fetchStatus failed inside awaitStatus, so that stored error is
        // rethrown here.
        return result.status ?: throw (result.error ?: IllegalStateException("growth status unavailable"))
    }

    suspend fun checkQuota(): Boolean {
        val key = keyProvider()
        (
            mutex.withLock {
                quotaEntry?.takeIf { it.key == key && it.version == version.get() }?.let {
                    // Preferences are reused for CACHE_TTL, inclusive: an entry stamped at 0 ms
                    // still serves at 600000 ms.
                    if (clock() - it.timestamp <= CACHE_TTL) it.value else null
                }
            }
        )?.let { return it.enabled }
        // Both counters are read before the refresh, so a write made meanwhile, or a version
        // change, wins over this result.
        val gen = version.get(); val snapshotGen = generation.get()
        return try {
            val prefs = refresher()
            refreshEntry<CommunicationPreferences?>(key, gen, prefs) {
                if (generation.get() == snapshotGen) quotaEntry = it
            }
            prefs.enabled
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // A failed refresh reports quota as disabled and caches nothing.
            false
        }
    }

    /**
     * STATUS_TTL is inclusive: an entry stamped at 1000 ms is fresh through 6000 ms.
     */
    private fun isEntryFresh(
        entry: CacheEntry<*>,
        key: String,
        gen: Long,
    ) = entry.key == key && entry.version == gen && (clock() - entry.timestamp <= STATUS_TTL)

    /**
     * Completed deferreds are never reused, so a finished load is served from its cache entry or
     * started again.
     */
    private fun isUsable(
        seat: VersionedSlot<String, out Deferred<*>>,
        key: String,
        gen: Long,
    ) = seat.key == key && seat.version == gen && !seat.value.isCompleted

    suspend fun getLookupResult(): LookupResult {
        val key = keyProvider()
        val seat: Deferred<LookupResult> =
            mutex.withLock {
                val gen = version.get()
                growthEntry?.takeIf { isEntryFresh(it, key, gen) }?.let { return it.value }
                // LAZY start means the load begins on the first await, which runs after the lock
                // is released.
                primaryDeferred?.takeIf { isUsable(it, key, gen) }?.value
                    ?: scope
                        .async(start = CoroutineStart.LAZY) { awaitStatus(key, gen) }
                        .also { primaryDeferred = VersionedSlot(key, gen, it) }
            }
        return seat.await()
    }

    suspend fun fetchStatus(key: String): GrowthStatus {
        var gen = 0L
        val seat: Deferred<Result<GrowthStatus>> =
            mutex.withLock {
                gen = version.get()
                // gen is kept for the later refreshEntry, which stores only if the version is
                // still unchanged.
                statusEntry?.takeIf { isEntryFresh(it, key, gen) }?.let { return it.value }
                secondaryDeferred?.takeIf { isUsable(it, key, gen) }?.value
                    ?: scope
                        .async(start = CoroutineStart.LAZY) { loadStatusCatching() }
                        .also { secondaryDeferred = VersionedSlot(key, gen, it) }
            }
        // On failure getOrThrow throws to every waiter, and no status entry is written.
        val resolved = seat.await().getOrThrow()
        refreshEntry(key, gen, resolved) { statusEntry = it }
        return resolved
    }

    suspend fun storeQuotaEntry(prefs: CommunicationPreferences) {
        val key = keyProvider()
        mutex.withLock {
            // Bumping generation under the lock invalidates snapshots taken by refreshes already
            // in flight.
            generation.incrementAndGet()
            quotaEntry = CacheEntry(key, version.get(), clock(), prefs)
        }
    }

    // 僅在金鑰與版本仍相符時寫入快取條目。
    suspend fun <T> refreshEntry(
        key: String,
        gen: Long,
        value: T,
        store: (CacheEntry<T>) -> Unit,
    ) {
        mutex.withLock {
            // The key is checked against keyProvider again, so a value loaded for a key that has
            // since changed is dropped.
            if (key == keyProvider() && gen == version.get()) {
                store(CacheEntry(key, gen, clock(), value))
            }
        }
    }

    private companion object {
        private const val STATUS_TTL = 5_000L
        private const val CACHE_TTL = 600_000L
    }
}
