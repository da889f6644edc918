/*
 * Swaps a new node config into the active session, saves it and records its JSON as debug config,
 * but only for the same node.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnNodeConfig

internal suspend fun DefaultVpnController.reloadRoutingJob(config: VpnNodeConfig, configJson: String) {
    val activeSession = VpnRuntimeCoordinator.session.value ?: return
    // A config for another node leaves session and debug config untouched.
    if (activeSession.nodeId != config.nodeId) return

    val merged = activeSession.copy(
        config = config,
    )
    VpnRuntimeCoordinator.updateSession(merged)
    sessionStore.save(merged)
    VpnRuntimeCoordinator.updateDebugConfig(configJson)
}
