/*
 * Reads the controller's preferences state flow and returns the result of calling k on it.
 */
package app.vpn

import X6.k

private suspend fun ObserveStateContinuation(owner: DefaultVpnController): Any? {
    val controller = owner
    return controller
        .appPreferences
        .stateFlow
        .k()
}
