/*
 * Logs a suspected tunnel stall together with the node, network generation and restart state, then
 * passes a ConnectionMonitorTask to U6.E_2.j.
 */
package app.session2

import app.model.GroupedServer
import app.model.VpnTrafficSnapshot

internal suspend fun StallRecovery(
    timeoutMillis: Long,
    node: ActiveBackendConnection,
    service: TunnelController,
    trigger: String,
    context: GroupedServer,
    policy: VpnTrafficSnapshot,
    corroborated: Boolean,
) {
    val nodeId = node.nodeId
    val networkGeneration = service.appContext.networkGeneration.invoke()
    val restartState = service.describeRestartState()
    // The log always notes that the stall will be corroborated first, whatever the corroborated
    // flag says.
    service.logConnectDebug(
        "tunnel stall candidate nodeId=$nodeId networkGeneration=$networkGeneration " +
            "$restartState${"; corroborating before recovery"}",
    )
    U6.E_2.j {
        // All arguments are forwarded unchanged, and corroborated arrives as warnCorroborated.
        ConnectionMonitorTask(
            timeoutMillis = timeoutMillis,
            node = node,
            service = service,
            trigger = trigger,
            context = context,
            policy = policy,
            warnCorroborated = corroborated,
        )
    }
}
