/*
 * Gets the system ConnectivityManager through the application context, and offers a static check
 * of whether a given network reaches the internet without a VPN.
 */
package app.network.dto

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

public class NetworkChecker(
    context: Context
) {
    /**
     * Nullable because getSystemService may return null.
     */
    public final val connectivityManager: ConnectivityManager? =
        context.applicationContext.getSystemService(ConnectivityManager::class.java)
    public companion object {
        public fun isNonVpnInternetNetwork(
            connectivityManager: ConnectivityManager,
            network: Network
        ): Boolean {
            // A network with no capabilities, for example an unknown one, counts as false.
            val caps = connectivityManager.getNetworkCapabilities(network)
                ?: return false
            // The result is true only when the network has INTERNET, has NOT_VPN and has no VPN
            // transport.
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) &&
                !caps.hasTransport(
                    NetworkCapabilities.TRANSPORT_VPN
                )
        }
    }
}
