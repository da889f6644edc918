/*
 * Holds an untyped value and tests whether it equals ConnectState.
 */
package app.session2

import app.model.ConnectState
import app.model.VpnState

private class NetworkStateCheck {
    var value: Any? = null

    /**
     * Throws unless value holds a VpnState, including when it is null.
     */
    fun isConnected(): Boolean = (value as VpnState) == ConnectState
}
