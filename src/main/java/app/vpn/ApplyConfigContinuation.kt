/*
 * Passes the flag straight to the controller's disconnectTunnel call.
 */
package app.vpn

private suspend fun ApplyConfigContinuation(
    owner: DefaultVpnController,
    flag: Boolean,
) {
    val controller = owner
    controller.disconnectTunnel(flag)
}
