/*
 * Records a traffic-state timeout, forces a preferences reload, then suspends until trafficState
 * emits a non-null value and returns it.
 */
package app.session2

import kotlinx.coroutines.flow.first

class TimeoutWatchJob(private val service: TunnelController) {

    suspend fun run() = run {
        service.appContext.diagnostics.record(DiagnosticEvent.TRAFFIC_STATE_TIMEOUT)
        service.appContext.preferences.reload(true)
        service.appContext.preferences.trafficState.first { it != null }
    }
}
