/*
 * Disconnects the VPN for a background stop and records in a shared flag whether the stop was sent
 * as user-initiated.
 */
package com.elteto.app

import kotlin.jvm.internal.Ref

internal suspend fun ConnectionSessionCoordinator.stopVpnForBackground(
    initialUserStop: Boolean,
    userStopPersisted: Ref.BooleanRef,
    stop: ConnectionSessionCoordinator.BackgroundStop,
) {
    dependencies.vpnController.disconnect(userInitiated = initialUserStop)
    userStopPersisted.element = initialUserStop
    // For example, initialUserStop false with stop.userInitiated true sends a second disconnect
    // with userInitiated true, and the flag ends true.
    if (!initialUserStop && stop.userInitiated) {
        dependencies.vpnController.disconnect(userInitiated = true)
        userStopPersisted.element = true
    }
}
