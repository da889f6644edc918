/*
 * Suspends while collecting the view model's action flow into a ViewModelActionCollector.
 */
package app.session2

class TunnelRestartJob(private val service: VpnViewModel) {
    suspend fun run() {
        service.dependencies.actions.flow.collect(ViewModelActionCollector(service, 0))
    }
}
