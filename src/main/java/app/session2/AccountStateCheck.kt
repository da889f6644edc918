/*
 * Reports whether the held VpnState equals the ConnectState object.
 */
package app.session2

import app.model.ConnectState
import app.model.VpnState

class AccountStateCheck(private val state: VpnState) {
    fun check(): Boolean = state == ConnectState
}
