/*
 * Reports whether the tunnel is gone by asking the controller.
 */
package com.elteto.core.vpn.runtime.singbox

private class TunnelGoneProbe(
    private val controller: DefaultVpnController,
) : () -> Boolean {
    override fun invoke(): Boolean = controller.isTunnelGone()
}
