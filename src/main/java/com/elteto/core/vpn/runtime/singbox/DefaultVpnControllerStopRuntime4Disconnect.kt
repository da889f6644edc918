/*
 * Suspend function object that disconnects the controller's command client bridge; the scope
 * argument is unused.
 */
package com.elteto.core.vpn.runtime.singbox

import kotlinx.coroutines.CoroutineScope

class DefaultVpnControllerStopRuntime4Disconnect(
    private val controller: DefaultVpnController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.commandClientBridge.disconnect()
    }
}
