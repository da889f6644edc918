/*
 * Forwards system network events to DefaultNetworkMonitor. A network is picked only when it has
 * internet, is not suspended and is not a VPN. The pick is cleared when the current default stops
 * qualifying or is lost.
 */
package app.vpn

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class DefaultNetworkCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        DefaultNetworkMonitor.selectNetwork(network)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        val isValid =
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED) &&
                networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)

        if (isValid) {
            DefaultNetworkMonitor.selectNetwork(network)
            return
        }

        // A network that no longer qualifies clears the choice only if it is the current default;
        // selectNetwork(null) then falls back to another capable network.
        if (DefaultNetworkMonitor.defaultNetwork == network) {
            DefaultNetworkMonitor.selectNetwork(null)
        }
    }

    override fun onLost(network: Network) {
        // Losing some other network is ignored, so a backup going away leaves the chosen default
        // alone.
        if (DefaultNetworkMonitor.defaultNetwork != network) return
        DefaultNetworkMonitor.selectNetwork(null)
    }
}
