/*
 * Decides how to react to a wake or foreground trigger while the tunnel is connected. It first
 * tries to confirm foreground reachability within three seconds; if that succeeds, it calls
 * onNetworkLost and stops. Otherwise it waits for a downlink stall to be corroborated and logs the
 * stall. It then takes one of three paths: the traffic-exhausted handler, a background reconnect
 * with defaults, or handleStall. The controller's current node is compared with this connection
 * after the probe and again before reconnecting, so a probe for a replaced connection exits
 * quietly.
 */
package app.session2

import app.model.Connected
import app.model.GroupedServer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withTimeoutOrNull

internal class WakeRefreshProbe(
    private val controller: TunnelController,
    private val connection: ActiveBackendConnection,
    private val trigger: String,
    private val foreground: Boolean,
    private val startState: Connected,
    private val routeName: String,
    private val routeHint: GroupedServer?
) {
    suspend fun run() {
        // When a wake refresh is pending, the event reporter is disabled before the probe starts.
        val wakeRefresh = controller.readWakeRefresh()
        if (wakeRefresh != null) {
            controller.eventReporter.setEnabled(false)
        }
        // Null when confirmation takes longer than 3000 ms; every later check treats null as
        // unreachable and as zero reachable rounds.
        val foregroundRecovery = withTimeoutOrNull(3_000L) {
            controller.confirmForeground(connection)
        }
        if (wakeRefresh != null) {
            // The deadline is taken from the wake refresh timestamp only after the probe has
            // returned.
            controller.deadline = wakeRefresh.timestampMillis
            controller.logConnectDebug(
                "wake_refresh post_probe reachable=${foregroundRecovery?.reachable == true} " +
                    "nodeId=${connection.nodeId}"
            )
        }
        // Stops if another connection replaced this one or the state left Connected while the
        // probe was running.
        if (controller.currentNode3 != connection) return
        if (controller.connectState !is Connected) return

        if (foregroundRecovery?.reachable == true) {
            controller.onNetworkLost()
            controller.eventReporter.setEnabled(false)
            return
        }

        val foregroundFailNodeId = connection.nodeId
        controller.logConnectDebug(
            "foreground confirm failed trigger=$trigger nodeId=$foregroundFailNodeId; awaiting downlink stall confirmation"
        )

        // Continues only when awaitReconnect reports the stall as corroborated; false ends the
        // probe with no further action.
        val stallCorroborated = controller.awaitReconnect(connection)
        if (!stallCorroborated) return

        val reconnectLogger = controller.logger
        val reconnectConnectionId = connection.connectionId
        val reconnectNetworkInfo = controller.currentNetworkInfo()
        val reconnectNowMillis = controller.appContext.nowMillis()
        // Whole seconds by integer division, e.g. 125400 ms elapsed gives 125.
        val reconnectElapsedSeconds = (reconnectNowMillis - startState.sinceEpochMillis) / 1000L
        reconnectLogger.logStallReconnect(
            connectionId = reconnectConnectionId,
            networkInfo = reconnectNetworkInfo,
            wasForeground = foreground,
            uptimeSeconds = reconnectElapsedSeconds
        )

        val t0 = controller.appContext.monotonicMillis()
        // These Ref holders let both retry actions share the same attempt count and network
        // generation.
        val attempts = Ref.IntRef()
        val netGen = Ref.LongRef().also { it.element = controller.appContext.networkGeneration() }
        val retry = ActionLambda(attempts, controller, netGen, 5)
        val validationErrorLambda = TunnelRecheckAction(
            controller, connection, foreground, netGen, attempts, t0, null
        )
        val tunnelState = controller.appContext.vpnController
            .tunnelStateFlow.value
        val trafficExhausted = controller.billingClient.isTrafficExhausted(
            tunnelState,
            controller.usagePolicy,
            true
        )
        // Exhausted traffic takes priority over every reconnect path.
        if (trafficExhausted) {
            controller.handleTrafficExhausted(connection.nodeId)
            return
        }
        if (controller.currentNode3 != connection) return
        // The background reconnect path runs only when not in the foreground, the app is not
        // ready, and transport is allowed.
        if (!foreground && !controller.isAppReady() && controller.checkTransportAllowed()) {
            // Falls back to the connection's node id when no route hint is given.
            val policyRouteId = routeHint?.id ?: connection.nodeId
            controller.activeSession = RouteAttempt(routeId = policyRouteId)
            controller.cachedRoute = LadderState(
                routeMode = t0,
                connectionId = connection.connectionId
            )
            val reachableRounds = foregroundRecovery?.countReachableRounds() ?: 0
            controller.connectWithDefaults(
                server = routeHint,
                label = routeName,
                transportRouteId = connection.nodeId,
                isAutoResolve = true,
                reachableRounds = reachableRounds,
                retry = validationErrorLambda,
                rememberedRoute = null
            )
            // If connectWithDefaults left no active auth job, the cached ladder state is cleared
            // before returning.
            val retryStarted = controller.authJob?.isActive == true
            if (retryStarted) return
            controller.cachedRoute = null
            return
        }
        // Every other case, foreground included, goes to handleStall; the retry action is passed
        // only when foreground is true.
        controller.handleStall(
            nodeId = connection,
            serverName = routeName,
            t0 = t0,
            validationErrorLambda = validationErrorLambda,
            backgroundRetry = if (foreground) retry else null
        )
    }
}
