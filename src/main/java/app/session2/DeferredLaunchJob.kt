/*
 * Never returns normally; passes each disconnect event to a DisconnectReason collector.
 */
package app.session2

class DeferredLaunchJob(private val owner: AccountOwner) {
    suspend fun run(): Nothing {
        owner.connectionManager.disconnectEvents.collect(
            DisconnectReason(owner, 2)
        )
    }
}
