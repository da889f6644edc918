/*
 * Wraps the service as a function value that passes each notification phase to
 * refreshNotification.
 */
package com.elteto.core.vpn.runtime.singbox

internal class RefreshNotificationFunction(private val receiver: EltetoVpnService) : (VpnNotificationPhase) -> Unit {
  override fun invoke(phase: VpnNotificationPhase) {
      receiver.refreshNotification(phase)
  }
}
