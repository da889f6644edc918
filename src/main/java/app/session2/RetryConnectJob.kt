/*
 * Waits up to waitMs for StatusPoller to yield a failure cause for the node; only when one arrives
 * does it start runInitialFastSwitch with the cause and the elapsed time.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class RetryConnectJob(
    private val waitMs: Long,
    private val session: TunnelController,
    private val nodeId: String,
    private val protocol: String,
    private val host: String,
    private val startedAt: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cause = withTimeoutOrNull(waitMs, StatusPoller(session, nodeId))
        // null: no failure was reported within waitMs
        if (cause != null) {
            // startedAt must come from the same clock as monotonicMillis; for example, a start at
            // 5,000 and a reading of 8,200 give 3,200 ms.
            val totalElapsedMs = session.appContext.monotonicMillis() - startedAt
            TunnelController.runInitialFastSwitch(session, nodeId, protocol, host, cause, totalElapsedMs)
        }
    }
}
