/*
 * Boolean probe selected by kind: 0 checks for the vpn-user-disconnected marker file in filesDir;
 * other kinds require no stop request and granted VPN permission.
 */
package app.vpn

import java.io.File

class VpnDisconnectedCheck(
    private val owner: DefaultVpnController,
    private val kind: Int,
) : () -> Boolean {
    override fun invoke(): Boolean =
        when (kind) {
            0 -> File(owner.appContext.filesDir, "vpn-user-disconnected").exists()
            else -> !owner.stopRequested && owner.isVpnPermissionGranted()
        }
}
