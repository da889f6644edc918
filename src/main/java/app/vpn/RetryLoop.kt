/*
 * Starts a tunnel connection for VpnSessionManager. Each attempt claims the manager's connection
 * holder under its lock, builds and starts a connection, and passes it to the connection listener
 * if the holder is still active. A failed attempt releases and disconnects its holder before the
 * next try. The finally block clears the start state only when this coroutine is still the
 * recorded start job.
 */
package app.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

private const val MAX_RETRIES = 10
private const val RETRY_DELAY_MS = 300L

class RetryLoop(
    private val owner: VpnSessionManager,
    private val ownerId: Long,
    private val startTime: Long,
    private val sessionCounter: Long,
) {

    // Starts the tunnel connection, retrying with a growing delay; afterwards clears the
    // start job and drops a holder of this start that never became active.
    suspend fun run(scope: CoroutineScope) {
        val jobRef = coroutineContext[Job]
        var launched = false
        try {
            for (attempt in 0 until MAX_RETRIES) {
                coroutineContext.ensureActive()
                val holder = synchronized(owner) {
                    // Returns without retrying when the manager is stopping, another owner id has
                    // taken over, or a holder is already claimed.
                    if (owner.stopping || owner.ownerIdValue != ownerId || owner.connectionHolder != null) return
                    ClientKey(ownerId, startTime, sessionCounter).also { owner.connectionHolder = it }
                }
                val result = runCatching {
                    val callback = ConnectorCallback(owner)
                    callback.holder = holder
                    val connection = TunnelConnection(owner.connector(callback, owner.previousSession != null))
                    // Activity is checked under the lock right after attaching the connection; an
                    // inactive holder is disconnected and the loop ends.
                    val active = synchronized(owner) {
                        holder.connection = connection
                        owner.isHolderActive(holder)
                    }
                    if (!active) {
                        owner.disconnectConnection(holder)
                        return
                    }
                    connection.start()
                    coroutineContext.ensureActive()
                    synchronized(owner) {
                        // A holder released while start() ran ends the loop; launched is set only
                        // under the lock while the holder is still active.
                        if (holder.released) return
                        if (owner.isHolderActive(holder)) launched = true
                    }
                    if (launched) {
                        owner.connectionListener?.onConnected(connection)
                    }
                }
                if (launched) return
                synchronized(owner) {
                    if (owner.connectionHolder === holder) owner.connectionHolder = null
                }
                owner.disconnectConnection(holder)
                coroutineContext.ensureActive()
                val error = result.exceptionOrNull()
                if (error is CancellationException) throw error
                // The delay grows linearly: 300 ms after the first failure, 600 ms after the
                // second, up to 3000 ms after the tenth.
                delay(RETRY_DELAY_MS * (attempt + 1))
            }
        } finally {
            val stale: ClientKey?
            synchronized(owner) {
                if (owner.startJob === jobRef) {
                    owner.startJob = null
                    owner.starting = false
                }
                val current = owner.connectionHolder
                // Only a holder with this owner id and start time counts as stale, so a holder
                // claimed by a newer start is left alone.
                stale = if (!launched && current != null && current.ownerId == ownerId && current.startTime == startTime) {
                    owner.connectionHolder = null
                    current
                } else {
                    null
                }
            }
            if (stale != null) owner.disconnectConnection(stale)
        }
    }
}
