/*
 * Returns true only for the Disconnected state; every other connection state gives false.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState

internal fun isDisconnected(state: VpnConnectionState): Boolean {
    return state == VpnConnectionState.Disconnected
}
