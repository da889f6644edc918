package app.session2

import kotlinx.coroutines.sync.withLock

/** Clears the registry's last owner while holding its lock. */
class ClearPendingStateJob(private val holder: SessionOwnerRegistry) {
    suspend fun run() {
        // Holding the registry lock serializes this clear with other code that takes the same
        // lock.
        holder.scope.withLock {
            holder.lastOwner = null
        }
    }
}
