package app.session2

import app.model.Connected
import app.model.Reconnecting
import kotlinx.coroutines.launch

/**
 * Handles a node endpoint change. When the trimmed node id is the node the tunnel
 * is connected or reconnecting through, or the current server or one of its
 * nodes, the change is logged, the node is marked as disconnecting and a
 * reconnect is launched. Otherwise waits on the permission store.
 */
internal class NodeEndpointWatcher(
    private val owner: AppContainer,
) : suspend (String) -> Unit {
    override suspend fun invoke(p1: String) {
        val controller = owner.tunnelController
        // Blank or whitespace-only ids become null and fall through to the permission-store wait
        // without reconnecting.
        val nodeId = p1.trim().takeIf { it.isNotEmpty() }
        if (nodeId != null) {
            // Only Connected and Reconnecting carry a node. Any other state never triggers a
            // reconnect.
            val currentNodeId = when (val state = controller.connectionState) {
                is Connected -> state.nodeId
                is Reconnecting -> state.nodeId
                else -> null
            }
            if (currentNodeId != null) {
                val currentServer = controller.servers.firstOrNull { it.id == controller.currentServerId }
                val servesNode = currentServer != null &&
                    (currentServer.id == nodeId || currentServer.nodes.any { it.nodeId == nodeId })
                // A match on either the active node or any node of the current server is enough to
                // reconnect.
                if (currentNodeId == nodeId || servesNode) {
                    controller.log(
                        "node endpoint changed nodeId=$nodeId trigger=dedicated_ip_replaced; reconnecting with fresh config",
                    )
                    // The server id is captured before nodeStatus changes so the reconnect job
                    // knows which server was in use.
                    val previousServerId = controller.currentServerId
                    controller.nodeStatus = NodeStatus(0, nodeId, "disconnecting", null)
                    controller.scope.launch(block = ReconnectNodeJob(controller, nodeId, previousServerId))
                    // Returning here skips the permission-store wait below.
                    return
                }
            }
        }
        owner.permissionStore.await()
    }
}
