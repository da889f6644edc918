/*
 * Turns the coordinator's free fallback lookup into a function from node ID to server name that
 * may return null.
 */
package com.elteto.app

internal fun boostFallbackPlan(coordinator: ConnectionSessionCoordinator): (String) -> String? =
    { nodeId -> coordinator.freeFallbackServerName(nodeId) }
