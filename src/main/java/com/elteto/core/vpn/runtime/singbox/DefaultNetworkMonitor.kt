/*
 * Tracks one underlying, unrestricted, non-VPN internet network for the process and reports its
 * interface name and index to a libbox InterfaceUpdateListener. ensureStarted must run first: it
 * sets the lateinit manager, registers a callback delivered on the main looper and picks an
 * initial network. Callback events and networkOrNull both replace the cached network, keeping it
 * only while it still qualifies and otherwise searching again. Callback changes also push an
 * interface update. Once an interface has been seen, its last snapshot keeps being reported while
 * no network qualifies.
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.nekohasekai.libbox.InterfaceUpdateListener
import java.net.NetworkInterface

object DefaultNetworkMonitor {
    @Volatile
    private var defaultNetwork: Network? = null

    @Volatile
    private var interfaceListener: InterfaceUpdateListener? = null

    @Volatile
    private var lastInterfaceSnapshot: InterfaceSnapshot? = null

    @Volatile
    private var initialized = false

    /**
     * Set only in ensureStarted; networkOrNull, requireNetwork and the private lookups throw
     * UninitializedPropertyAccessException if called before it.
     */
    private lateinit var connectivityManager: ConnectivityManager

    private val mainHandler = Handler(Looper.getMainLooper())

    private val request = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        .build()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            updateDefaultNetwork(network)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            // Any qualifying network, not only the cached one, is offered as the new candidate. A
            // cached network that stops qualifying triggers a fresh search.
            if (isUnderlyingInternetCapabilities(networkCapabilities)) {
                updateDefaultNetwork(network)
            } else if (defaultNetwork == network) {
                updateDefaultNetwork(null)
            }
        }

        override fun onLost(network: Network) {
            // Losing some other network leaves the current selection untouched.
            if (defaultNetwork != network) {
                return
            }
            updateDefaultNetwork(null)
        }
    }

    fun ensureStarted(context: Context) {
        // Double-checked: the volatile flag skips the lock on later calls, and the second check
        // inside the lock stops two threads from registering the callback twice.
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            connectivityManager = context.applicationContext.getSystemService(ConnectivityManager::class.java)!!
            registerCallback()
            defaultNetwork = findUnderlyingNetwork()
            notifyInterfaceListener(defaultNetwork)
            // Set last, so a thread that reads true also sees the manager and the first selected
            // network.
            initialized = true
        }
    }

    fun networkOrNull(): Network? {
        // Keeps the cached network while it still qualifies, otherwise searches again. The result
        // replaces the cache even when it is null, and no listener update is sent.
        return (defaultNetwork?.takeIf(::isUnderlyingInternetNetwork) ?: findUnderlyingNetwork())
            .also { defaultNetwork = it }
    }

    fun requireNetwork(): Network {
        return networkOrNull() ?: error("Missing active underlying network.")
    }

    fun setListener(listener: InterfaceUpdateListener?) {
        interfaceListener = listener
        // Gives a new listener the current interface at once. Before ensureStarted it receives the
        // last snapshot or the empty placeholder.
        notifyInterfaceListener(if (::connectivityManager.isInitialized) networkOrNull() else null)
    }

    private fun updateDefaultNetwork(candidate: Network?) {
        // Falls back to a search when the candidate is null or fails the check, so a lost network
        // is replaced by another qualifying one if any exists.
        val selected = candidate?.takeIf(::isUnderlyingInternetNetwork) ?: findUnderlyingNetwork()
        defaultNetwork = selected
        notifyInterfaceListener(selected)
    }

    private fun notifyInterfaceListener(network: Network?) {
        val snapshot = network?.let(::interfaceSnapshot)
        if (snapshot != null) {
            lastInterfaceSnapshot = snapshot
        }
        val listener = interfaceListener ?: return
        // A null snapshot, from no network or a blank interface name, reuses the last known one,
        // so a brief loss does not clear the interface. The empty placeholder with index -1 is
        // sent only before any interface has been seen.
        val stableSnapshot = snapshot ?: lastInterfaceSnapshot
        if (stableSnapshot == null) {
            listener.updateDefaultInterface("", -1, false, false)
        } else {
            listener.updateDefaultInterface(stableSnapshot.name, stableSnapshot.index, false, false)
        }
    }

    private fun registerCallback() {
        // Android S and later use a best-matching callback, P through R use requestNetwork, and
        // older releases register a plain callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerBestMatchingCallback()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            connectivityManager.requestNetwork(request, callback, mainHandler)
        } else {
            @Suppress("DEPRECATION")
            connectivityManager.registerNetworkCallback(request, callback, mainHandler)
        }
    }

    private fun registerBestMatchingCallback() {
        connectivityManager.registerBestMatchingNetworkCallback(request, callback, mainHandler)
    }

    private fun findUnderlyingNetwork(): Network? {
        // The active network is tried first. When it is a VPN or otherwise fails the check, the
        // first qualifying entry of allNetworks is used.
        connectivityManager.activeNetwork?.takeIf(::isUnderlyingInternetNetwork)?.let { return it }
        return connectivityManager.allNetworks.firstOrNull(::isUnderlyingInternetNetwork)
    }

    private fun isUnderlyingInternetNetwork(network: Network): Boolean {
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return isUnderlyingInternetCapabilities(capabilities)
    }

    private fun isUnderlyingInternetCapabilities(capabilities: NetworkCapabilities): Boolean {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    }

    private fun interfaceSnapshot(network: Network): InterfaceSnapshot? {
        val name = connectivityManager.getLinkProperties(network)?.interfaceName.orEmpty()
        if (name.isBlank()) return null
        // The index is -1 when no interface has that name or the lookup throws; the name alone
        // still yields a snapshot.
        val index = runCatching { NetworkInterface.getByName(name)?.index ?: -1 }.getOrDefault(-1)
        return InterfaceSnapshot(name = name, index = index)
    }

    private data class InterfaceSnapshot(
        val name: String,
        val index: Int,
    )
}
