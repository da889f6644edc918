/*
 * Answers a yes/no system query chosen by kind: 0 reports whether the active network has the
 * captive portal capability, any other kind whether the named VPN service class is among running
 * services.
 */
package app.session2

import android.app.ActivityManager
import android.net.NetworkCapabilities

internal class ServiceStatusCheck(
    private val owner: NetworkMonitor,
    private val kind: Int,
) : () -> Boolean {
    override fun invoke(): Boolean {
        return when (kind) {
            0 -> {
                // A missing manager, null capabilities, or any thrown exception all yield false.
                runCatching {
                    val manager = owner.connectivityManager
                    if (manager == null) {
                        false
                    } else {
                        val network = manager.activeNetwork
                        val capabilities = manager.getNetworkCapabilities(network)
                        capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) == true
                    }
                }.getOrDefault(false)
            }
            else -> {
                runCatching {
                    // Int.MAX_VALUE asks for as many running-service entries as the system will
                    // return.
                    owner.appContext.getSystemService(ActivityManager::class.java)?.getRunningServices(Int.MAX_VALUE)
                        ?.any { running ->
                            running.service.className == "com.elteto.core.vpn.runtime.singbox.EltetoVpnService"
                        } == true
                }.getOrDefault(false)
            }
        }
    }
}
