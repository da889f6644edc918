/*
 * Starts a VPN connection to the chosen node, then finalizes the pending backend connection if it
 * is still current. A non-null shared mode connects with automatic ownership. Otherwise the
 * connect is manual: it records the start time and node id on the coordinator and reuses the
 * pending connection id. Reconnect state is reset before either path, and the controller must be a
 * DefaultVpnController or the cast throws.
 */
package app.session2

import app.model.ConnectionOwnership
import app.model.GroupedServer
import app.model.VpnNodeConfig
import app.vpn.DefaultVpnController
import app.vpn.api.SessionHooks
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

class StartConnectionCoroutine(
    private val coordinator: SessionCoordinator,
    private val sharedMode: String?,
    private val server: GroupedServer,
    private val pendingConnection: Ref.ObjectRef<ActiveBackendConnection?>
) {
    suspend operator fun invoke(node: VpnNodeConfig) {
        val services = coordinator.services
        SessionHooks.current()?.onConnectRequested()
        coordinator.resetReconnectState()
        if (sharedMode != null) {
            val controller = services.vpnController as DefaultVpnController
            // Only these two shared modes are accepted; anything else throws
            // IllegalArgumentException before connecting.
            require(sharedMode == "independent" || sharedMode == "free_shared")
            controller.connect(server, node, null, null, ConnectionOwnership.AUTOMATIC_APPLICATION, sharedMode)
        } else {
            coordinator.manualConnectStartedAt = services.clock()
            coordinator.lastManualNodeId = node.id
            val controller = services.vpnController as DefaultVpnController
            val connectionId = pendingConnection.element?.connectionId
            controller.connect(server, node, connectionId, null, ConnectionOwnership.MANUAL_RUNTIME, null)
        }
        val connection = pendingConnection.element
        if (connection != null) {
            // Throws if the coroutine was cancelled during connect, so a cancelled start never
            // finalizes.
            coroutineContext.ensureActive()
            // Only finish the connection that is still the coordinator's current one
            if (coordinator.activeConnection === connection) {
                (services.vpnController as DefaultVpnController)
                    .finalizeConnection(connection.connectionId, connection.requestId)
            }
        }
    }
}
