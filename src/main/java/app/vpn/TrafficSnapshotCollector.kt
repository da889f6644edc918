/*
 * Passes each traffic snapshot to handleTrafficSnapshot through ExceptionHandlingCoroutine with a
 * tagged FailureCallback; newer snapshots cancel unfinished handling.
 */
package app.vpn

import app.auth.TaggedWrapper
import kotlinx.coroutines.flow.collectLatest

internal class TrafficSnapshotCollector(private val runtime: DefaultVpnController) {
    suspend fun run() {
        AppState.trafficView.collectLatest(
            ExceptionHandlingCoroutine(runtime::handleTrafficSnapshot, TaggedWrapper(13, FailureCallback(runtime, 1)))
        )
    }
}
