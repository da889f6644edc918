/*
 * Starts the VPN tunnel for a shared start once this call is confirmed to still hold recovery
 * authority. If the published backend connection is still the coordinator's active one, its IDs
 * are then recorded with the controller.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.vpn.api.ConnectionRecoveryExecutionContext
import com.elteto.core.vpn.api.connect
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun runSharedStartConnect(
    coordinator: ConnectionSessionCoordinator,
    config: VpnNodeConfig,
    actualAutomaticPool: String?,
    server: GroupedServer,
    sharedStart: Ref.ObjectRef<ActiveBackendConnection>,
) {
    ConnectionRecoveryExecutionContext.current?.requireCurrent()
    coordinator.requireBackgroundRecoveryAuthority()
    // A non-null pool selects automatic connect; otherwise a plain connect passes the shared
    // connection ID, which is null when nothing was published.
    if (actualAutomaticPool != null) {
        coordinator.dependencies.vpnController.connectAutomatic(server, config, actualAutomaticPool)
    } else {
        coordinator.dependencies.vpnController.connect(
            server = server,
            config = config,
            backendConnectionId = sharedStart.element?.connectionId,
        )
    }
    sharedStart.element?.let { backendConnection ->
        currentCoroutineContext().ensureActive()
        // This is an identity check: a later publish or a failure settlement replaces or clears
        // the active connection, and then these stale IDs are not recorded.
        if (coordinator.activeBackendConnection === backendConnection) {
            coordinator.dependencies.vpnController.recordBackendConnection(
                backendConnection.connectionId,
                backendConnection.requestId,
            )
        }
    }
}
