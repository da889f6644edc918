/*
 * Resolves a notification phase from each pair of node state and the service's connecting state,
 * and refreshes the notification only when the resolved phase differs from the previous one.
 */
package app.vpn

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import com.elteto.core.vpn.runtime.singbox.VpnNotificationPhase
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun notificationStateObserver(service: EltetoVpnService) {
    combine(VpnStateManager.nodeStateView, service.connectingState) { nodeState, connecting ->
        VpnNotificationPhase.resolve(nodeState, connecting)
    }
        .distinctUntilChanged()
        .collect(service::refreshNotification)
}
