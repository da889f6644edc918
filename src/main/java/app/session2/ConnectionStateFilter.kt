/*
 * Declares a suspending yes/no test on a VpnState, plus a ready instance that accepts only
 * ConnectState.
 */
package app.session2

import app.model.ConnectState
import app.model.VpnState

fun interface ConnectionStateFilter {
    suspend operator fun invoke(state: VpnState): Boolean
}

/** Accepts only the [ConnectState] state. */
val matchesConnectState = ConnectionStateFilter { state -> state == ConnectState }
