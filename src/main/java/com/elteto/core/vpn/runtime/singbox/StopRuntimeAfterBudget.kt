/*
 * Marks the coordinator as stopping, then stops the runtime, both with false.
 */
package com.elteto.core.vpn.runtime.singbox

internal suspend fun DefaultVpnController.stopRuntimeAfterBudget() {
    VpnRuntimeCoordinator.beginStop(false)
    stopRuntime(false)
}
