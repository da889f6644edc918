/*
 * Forwards a VpnState to the controller's handleLoginState, always passing true as the second
 * argument.
 */
package app.session2

import app.model.VpnState

suspend fun ConnectionUpdateJob(
    value: VpnState,
    owner: TunnelController
) {
    owner.handleLoginState(value, true)
}
