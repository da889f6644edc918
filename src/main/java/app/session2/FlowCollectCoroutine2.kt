/*
 * Collects monitor.system through a NetworkStateCollector; the Nothing return type means
 * collection never completes normally.
 */
package app.session2

import app.session.NetworkMonitor

class FlowCollectCoroutine2(
    private val monitor: NetworkMonitor,
    private val scope2: ClientScope,
) {
    suspend fun run(): Nothing {
        monitor.system.collect(NetworkStateCollector(monitor, 8, scope2))
    }
}
