/*
 * Keeps a StateFlow that reports whether the device has at least one unrestricted,
 * internet-capable network that is not a VPN. A ConnectivityManager callback adds and removes
 * networks in a shared set, and every change republishes the flag while holding a lock on that
 * set. When the set is empty, a live scan of all networks still decides the value. Without the
 * system service, no callback is registered and the flag stays false.
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AndroidNetworkMonitor(context: Context) {
    private val appContext = context.applicationContext
    private val connectivityManager = appContext.getSystemService(ConnectivityManager::class.java)
    /**
     * Networks that passed the capability check. Access is guarded by synchronizing on this set,
     * because callbacks can arrive while init is still seeding it.
     */
    private val underlyingNetworks = mutableSetOf<Network>()
    private val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        .build()
    /**
     * Seeded by a direct scan, so this declaration must stay below connectivityManager; placed
     * above it, the scan would see no manager and start false.
     */
    private val mutableOnline = MutableStateFlow(hasOnlineUnderlyingNetwork())
    val online: StateFlow<Boolean> = mutableOnline.asStateFlow()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        // Capabilities are re-queried through the manager instead of taken from the event. A
        // network that does not qualify yet is left for onCapabilitiesChanged to add.
        override fun onAvailable(network: Network) {
            updateNetwork(network)
        }

        override fun onLost(network: Network) {
            synchronized(underlyingNetworks) {
                underlyingNetworks.remove(network)
                publishOnlineLocked()
            }
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            synchronized(underlyingNetworks) {
                // Capabilities can drop, for example when a network loses INTERNET or NOT_VPN. A
                // failing update therefore removes a network that was added earlier.
                if (isUnderlyingInternetCapabilities(networkCapabilities)) {
                    underlyingNetworks.add(network)
                } else {
                    underlyingNetworks.remove(network)
                }
                publishOnlineLocked()
            }
        }

        // Clears the set, but the flag can still come out true if the live scan in
        // publishOnlineLocked finds a qualifying network.
        override fun onUnavailable() {
            synchronized(underlyingNetworks) {
                underlyingNetworks.clear()
                publishOnlineLocked()
            }
        }
    }

    init {
        // Registered before the set is seeded. Networks that callbacks add in between are simply
        // repeated by the scan below, which the set ignores.
        connectivityManager?.registerNetworkCallback(request, callback)
        synchronized(underlyingNetworks) {
            underlyingNetworks += currentUnderlyingNetworks()
            publishOnlineLocked()
        }
    }

    private fun updateNetwork(network: Network) {
        synchronized(underlyingNetworks) {
            if (isUnderlyingInternetNetwork(network)) {
                underlyingNetworks += network
            }
            publishOnlineLocked()
        }
    }

    private fun publishOnlineLocked() {
        // Example: the set is empty but a scan finds Wi-Fi with all three capabilities, giving
        // true; the set is empty and nothing matches, giving false.
        mutableOnline.value = underlyingNetworks.isNotEmpty() || hasOnlineUnderlyingNetwork()
    }

    private fun hasOnlineUnderlyingNetwork(): Boolean {
        return currentUnderlyingNetworks().isNotEmpty()
    }

    private fun currentUnderlyingNetworks(): List<Network> {
        val manager = connectivityManager ?: return emptyList()
        return manager.allNetworks.filter(::isUnderlyingInternetNetwork)
    }

    private fun isUnderlyingInternetNetwork(network: Network): Boolean {
        val manager = connectivityManager ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return isUnderlyingInternetCapabilities(capabilities)
    }

    /**
     * Checks the same three capabilities that request asks for, so the two must be changed
     * together.
     */
    private fun isUnderlyingInternetCapabilities(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    }
}
