package com.elteto.app

/**
 * Calls holdOnce for the USER_STOP_HOLD fault, then issues a user-initiated VPN disconnect.
 */
internal suspend fun ConnectionSessionCoordinator.holdAndDisconnect() {
    dependencies.acceptanceFaults.holdOnce(
        AcceptanceFault.USER_STOP_HOLD,
        AcceptanceFaults.USER_STOP_HOLD_MILLIS
    )
    dependencies.vpnController.disconnect(userInitiated = true)
}
