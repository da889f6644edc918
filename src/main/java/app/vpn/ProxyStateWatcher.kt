/*
 * Feeds preference events to ConnectedFlagCollector; each newer event cancels handling still in
 * progress.
 */
package app.vpn

import kotlinx.coroutines.flow.collectLatest

internal class ProxyStateWatcher(private val runtime: DefaultVpnController) {
    suspend fun run() {
        runtime.appPreferences.eventFlow.collectLatest(ConnectedFlagCollector(runtime))
    }
}
