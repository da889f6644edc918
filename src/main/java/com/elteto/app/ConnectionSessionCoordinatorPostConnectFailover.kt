/*
 * Moves the session to another server after a post-connect failure. A non-null generation marks an
 * automatic selection run and is checked again after the pause, so a newer run abandons this one.
 * A null generation records the choice instead, persisted or ephemeral as the shared-node policy
 * says. The tunnel is stopped first unless already down, then the selected server starts without a
 * permission prompt.
 */
package com.elteto.app

import com.elteto.core.model.DisconnectReason
import com.elteto.core.model.GroupedServer
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

internal suspend fun ConnectionSessionCoordinator.runPostConnectFailover(
    generation: Long?,
    nextServer: GroupedServer,
    tunnelAlreadyStopped: Boolean,
) {
    if (generation != null && !automaticSelectionIsCurrent(generation)) return
    if (generation == null && SharedNodeConnectionPolicy.shouldPersistSelection(nextServer)) {
        dependencies.serverRepository.clearEphemeralSelection()
        dependencies.appPreferencesStore.setLastSelectedServerId(nextServer.id)
    } else if (generation == null) {
        dependencies.serverRepository.selectEphemeralServer(nextServer.id)
    }
    if (tunnelAlreadyStopped) {
        delay(250L)
    } else {
        val stopped = stopTunnelForAutomaticTransition(
            disconnectReason = DisconnectReason.AUTO_SWITCH,
            routeState = "scheduled_failover"
        )
        // A failed stop abandons the switch, clearing the pending-connect flag before republishing
        // state.
        if (!stopped) {
            pendingConnectAction = false
            publishState()
            return
        }
        delay(750L)
    }
    currentCoroutineContext().ensureActive()
    if (generation != null && !automaticSelectionIsCurrent(generation)) return
    startSelectedServerConnection(requestPermission = false)
}
