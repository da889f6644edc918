/*
 * Reports an externally stopped tunnel to the controller and swallows any failure. A
 * CancellationException is rethrown so that coroutine cancellation still propagates.
 */
package app.session2

import app.model.ConnectSource
import kotlinx.coroutines.CancellationException

internal class TunnelStopCoroutine(
    private val value: TunnelController,
    private val session: ActiveSession,
    private val source: ConnectSource,
) {
    suspend fun run() {
        try {
            value.onTunnelDisconnected(session, "tunnel_stopped_externally", source)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
        }
    }
}
