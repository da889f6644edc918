/*
 * Starts a session: it saves the snapshot with its server id on the IO dispatcher, then records
 * the id, publishes the state and sets the cached result.
 */
package app.billing

import app.model.GroupedServerSnapshot
import app.storage.SaveSessionContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SessionStartJob(
    private val session: GeoRepository,
    private val state: GroupedServerSnapshot,
    private val sessionId: String,
    private val currentId: String,
    private val timing: ServerRefreshTicket
) {
    suspend fun run() {
        val store = session.store
        val snapshot = state
        val serverId = sessionId
        // The save finishes before any in-memory state changes, so subscribers never see an id
        // that has not been persisted.
        withContext(Dispatchers.IO, SaveSessionContinuation(store, snapshot, serverId, null))
        session.lastServerId = sessionId
        session.publish(state)
        // The cached result is set only when currentId equals nowProvider's value, stamped with
        // timeProvider and the ticket's session; otherwise it is cleared to null.
        session.cachedResult = if (currentId == session.nowProvider()) {
            FreshResult(
                timestamp = session.timeProvider(),
                value = timing.session,
                origin = currentId,
            )
        } else {
            null
        }
    }
}
