/*
 * Clears the session's cached result and server id, publishes an empty snapshot, then clears the
 * stored server id.
 */
package app.billing

import app.model.GroupedServerSnapshot
import kotlinx.coroutines.withContext

class SessionResetJob(
    private val session: GeoRepository
) {
    suspend fun run() {
        session.cachedResult = null
        // The IO-dispatched block runs before lastServerId is cleared and the empty snapshot is
        // published.
        withContext(session.dispatchers.io, SyncCoroutine(session, null))
        session.lastServerId = null
        session.publish(GroupedServerSnapshot())
        session.clearServerId()
    }
}
