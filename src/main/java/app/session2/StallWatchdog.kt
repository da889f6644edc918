/*
 * StallWatchdog polls the VPN state once per second for up to 25 seconds while the route stays the
 * current ladder, has no hold and stays at level S0. It then checks that condition again. If it
 * still holds and the VPN is not Connected, or the connect job is not active, it logs a timeout
 * and launches ConnectRetryJob. run suspends, so it must be called from a coroutine.
 */
package app.session2

import app.model.Connected
import app.model.Connecting
import app.model.Failed
import app.model.GroupedServer
import kotlinx.coroutines.delay

internal class StallWatchdog(
    private val viewModel: TunnelController,
    private val route: ConnectLadder,
    private val nodeId: String,
    private val ladder: GroupedServer,
    private val tag: String,
) {
    suspend fun run() {
        var waitedMillis = 0L
        var stallMillis: Long? = null
        if (viewModel.currentLadder === route &&
            !route.hasHold() &&
            route.level == RouteStatus.S0
        ) {
            while (waitedMillis < 25_000L) {
                kotlinx.coroutines.delay(1_000L)
                waitedMillis += 1_000L
                val state = viewModel.appContext.vpnController.vpnStateFlow.value
                // stallMillis keeps the second at which Connecting or Failed was first seen, and
                // resets to null on any other state.
                stallMillis = if (state == Connecting || state is Failed) {
                    stallMillis ?: waitedMillis
                } else {
                    null
                }
                // A stall first seen at 3_000 ms ends the loop at 8_000 ms, after 5 continuous
                // seconds.
                if (stallMillis?.let { waitedMillis - it >= 5_000L } == true) {
                    break
                }
                if (viewModel.currentLadder !== route ||
                    route.hasHold() ||
                    route.level != RouteStatus.S0
                ) {
                    break
                }
            }
        }
        if (viewModel.currentLadder === route &&
            !route.hasHold() &&
            route.level == RouteStatus.S0
        ) {
            val connected = viewModel.appContext.vpnController.vpnStateFlow.value is Connected
            // When the loop stopped because the route changed, this guard skips the retry.
            // waited_ms logs the real wait, not the 25-second limit.
            if (!connected || viewModel.connectJob?.isActive != true) {
                viewModel.logRecovery(
                    "ladder_s0_runtime_timeout",
                    mapOf("node" to nodeId, "waited_ms" to waitedMillis),
                )
                viewModel.launchAccountRoute(ConnectRetryJob(viewModel, ladder, tag, nodeId))
            }
        }
    }
}
