/*
 * Runs the supplied probe once with the given port, server id and node counter.
 */
package app.billing

import java.util.concurrent.atomic.AtomicLong

suspend fun probeAttempt(
    runProbe: suspend (Int, Long, AtomicLong) -> Unit,
    port: Int,
    serverId: Long,
    nodeId: AtomicLong,
) {
    runProbe(port, serverId, nodeId)
}
