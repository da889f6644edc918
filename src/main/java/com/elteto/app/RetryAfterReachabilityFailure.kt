/*
 * Makes the given server the current selection, either saved or ephemeral depending on the
 * shared-node policy, and then starts a connection to it.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer

internal suspend fun ConnectionSessionCoordinator.retryAfterReachabilityFailure(firstServer: GroupedServer) {
    if (SharedNodeConnectionPolicy.shouldPersistSelection(firstServer)) {
        // Clears the ephemeral pick before storing this server's id as the lasting choice.
        dependencies.serverRepository.clearEphemeralSelection()
        dependencies.appPreferencesStore.setLastSelectedServerId(firstServer.id)
    } else {
        dependencies.serverRepository.selectEphemeralServer(firstServer.id)
    }
    startSelectedServerConnection(true)
}
