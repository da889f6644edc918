/*
 * Loads a profile snapshot from source, passes it to sink's subscription sync, then returns that
 * same snapshot to the caller.
 */
package app.session2

import app.data.ProfileSource
import app.data.StatusLogger
import app.data.SubscriptionSink
import app.model.ProfileSnapshot

class ConnectionStatusSyncer(
    val source: ProfileSource,
    val sink: SubscriptionSink,
    val config: C.e_2,
    val logger: StatusLogger
) {
    suspend fun syncStatus(): ProfileSnapshot {
        val snapshot = source.loadProfile()
        sink.syncSubscription(snapshot)
        return snapshot
    }
}
