package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.ProxyTrafficCounters
import kotlin.math.max

/**
 * Aggregates proxy-outbound byte counters from sing-box's per-connection snapshots.
 *
 * Each connection reports cumulative uplink/downlink bytes. We track the last seen value per
 * connection id, add only the increment to the running totals, and drop finished connections so the
 * set can never grow without bound.
 */
class ProxyTrafficMeter(
    private val outboundTag: String = PROXY_OUTBOUND_TAG,
) {
    private val seen = HashMap<String, Seen>()
    private var sent = 0L
    private var received = 0L
    private var opened = 0L

    @Synchronized
    fun apply(
        reset: Boolean,
        connections: List<MeteredConnection>,
    ): ProxyTrafficCounters {
        val liveIds = HashSet<String>(connections.size)
        for (connection in connections) {
            // Connections on other outbounds are neither counted nor tracked.
            if (connection.outbound != outboundTag) continue
            liveIds.add(connection.id)
            val previous = seen[connection.id]
            if (previous == null) {
                seen[connection.id] = Seen(connection.uplinkTotal, connection.downlinkTotal)
                // On reset, bytes already reported become the baseline and are not added to the
                // totals.
                if (!reset) {
                    opened++
                    sent += connection.uplinkTotal.coerceAtLeast(0)
                    received += connection.downlinkTotal.coerceAtLeast(0)
                }
                continue
            }
            // A counter going backwards adds nothing. Example: previous 100, now 80 adds 0; the
            // baseline stays 100, so a later 150 adds 50.
            sent += (connection.uplinkTotal - previous.uplink).coerceAtLeast(0)
            received += (connection.downlinkTotal - previous.downlink).coerceAtLeast(0)
            previous.uplink = max(previous.uplink, connection.uplinkTotal)
            previous.downlink = max(previous.downlink, connection.downlinkTotal)
        }
        // Ids missing from this snapshot are forgotten; if one comes back, it counts as new.
        seen.keys.retainAll(liveIds)
        return counters()
    }

    /**
     * Only baselines are cleared and totals keep growing, so the next snapshot without reset
     * counts every known connection in full again.
     */
    @Synchronized
    fun restart() {
        seen.clear()
    }

    @Synchronized
    fun counters(): ProxyTrafficCounters = ProxyTrafficCounters(sent, received, opened)

    private class Seen(
        var uplink: Long,
        var downlink: Long,
    )

    companion object {
        const val PROXY_OUTBOUND_TAG = "proxy"
    }
}
