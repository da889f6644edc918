/*
 * Reports whether a connection state equals the Disconnected value.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState

internal fun isDisconnectedState(state: VpnConnectionState): Boolean =
    state == VpnConnectionState.Disconnected
