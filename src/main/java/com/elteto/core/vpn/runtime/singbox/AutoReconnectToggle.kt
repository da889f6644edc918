/*
 * Applies an auto-reconnect setting to the controller; turning it off also cancels any reconnect
 * that is already pending.
 */
package com.elteto.core.vpn.runtime.singbox

private class AutoReconnectToggle(
    private val controller: DefaultVpnController,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(enabled: Boolean) {
        controller.autoReconnectEnabled = enabled
        if (!enabled) {
            controller.cancelPendingReconnect()
        }
    }
}
