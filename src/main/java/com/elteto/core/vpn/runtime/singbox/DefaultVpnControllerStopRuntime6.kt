/*
 * Function object that reports whether the controller sees a system VPN as active.
 */
package com.elteto.core.vpn.runtime.singbox

class DefaultVpnControllerStopRuntime6(
    private val controller: DefaultVpnController,
) : () -> Boolean {
    override fun invoke(): Boolean = controller.isSystemVpnActive()
}
