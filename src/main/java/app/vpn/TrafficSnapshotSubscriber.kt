/*
 * Hands every network monitor item, one at a time, to a TrafficSnapshotHandler.
 */
package app.vpn

internal class TrafficSnapshotSubscriber(private val runtime: DefaultVpnController) {
    suspend fun run() {
        runtime.networkMonitor.itemsFlow.collect(TrafficSnapshotHandler(runtime, 1))
    }
}
