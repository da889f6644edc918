/*
 * Exhausts automatic VPN recovery only when the container's controller is a DefaultVpnController;
 * otherwise does nothing.
 */
package com.elteto.app

import com.elteto.core.vpn.runtime.singbox.DefaultVpnController

class VpnRecoveryExhaustion(
  private val container: AppContainer,
) : suspend () -> Unit {
  override suspend fun invoke() {
    (container.vpnController as? DefaultVpnController)?.exhaustAutomaticRecovery()
  }
}
