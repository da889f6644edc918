/*
 * Remembers each node's latest failure time and treats the node as recently failed until the TTL
 * passes, pruning expired entries lazily during queries. Every method locks the instance, so the
 * shared map is guarded by one lock.
 */
package com.elteto.app

/**
 * In-memory short-lived suppression for recently failed nodes (10 minutes default).
 * Thread-safe.
 */
class NodeFailureMemory(
    private val ttlMillis: Long = TTL_MILLIS,
    private val nowMillis: () -> Long,
) {
    private val failures = mutableMapOf<String, Long>()

    @Synchronized
    fun markFailed(nodeId: String) {
        failures[nodeId] = nowMillis()
    }

    @Synchronized
    fun isRecentlyFailed(nodeId: String): Boolean {
        val startedAt = failures[nodeId] ?: return false
        // The bound is inclusive: a node that failed at 0 under the default TTL is still recent at
        // exactly 600000.
        if (nowMillis() - startedAt <= ttlMillis) return true
        failures.remove(nodeId)
        return false
    }

    @Synchronized
    fun recentlyFailedNodeIds(): Set<String> {
        val now = nowMillis()
        failures.entries.removeAll { now - it.value > ttlMillis }
        return failures.keys.toSet()
    }

    @Synchronized
    fun clear() {
        failures.clear()
    }

    companion object {
        const val TTL_MILLIS: Long = 10 * 60 * 1000L
    }
}
