/*
 * Holds at most one pending quality probe: replace and clear set the slot, and consumeForNode
 * empties it. consumeForNode returns the probe only for the matching node before its expiry,
 * measured against the injected clock.
 */
package com.elteto.app

import com.elteto.core.model.SharedNodeQualityProbe
import java.time.OffsetDateTime

internal class SharedNodeQualitySession(private val nowEpochMillis: () -> Long = System::currentTimeMillis) {
    private var pendingProbe: SharedNodeQualityProbe? = null

    fun replace(probe: SharedNodeQualityProbe?) {
        pendingProbe = probe
    }

    fun clear() {
        pendingProbe = null
    }

    // The pending probe is handed out at most once, and only for the matching, unexpired node.
    fun consumeForNode(nodeId: String): SharedNodeQualityProbe? {
        val probe = pendingProbe
        pendingProbe = null
        if (probe == null || probe.nodeId != nodeId) return null
        // If expiresAt cannot be parsed as an ISO offset date-time, the probe is unusable and
        // yields null. It is still dropped, because the slot was already cleared.
        val expiresAt = runCatching { OffsetDateTime.parse(probe.expiresAt).toInstant().toEpochMilli() }.getOrNull()
            ?: return null
        return probe.takeIf { expiresAt > nowEpochMillis() }
    }
}
