/*
 * Tracks the device's current non-VPN internet network and reports its interface name and index to
 * a libbox listener. start registers DefaultNetworkCallback, which calls selectNetwork on system
 * events, and seeds the default once. selectNetwork re-checks the candidate, falls back to the
 * active or first capable network, then pushes the interface update. getDefaultNetwork
 * re-validates the cached value on read. start must run first, because connectivityManager is
 * lateinit and every lookup uses it.
 */
package app.vpn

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

internal object DefaultNetworkMonitor {
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Callbacks are delivered on the main looper, so selectNetwork from the callback runs on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val networkRequest =
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .build()
    private val networkCallback = DefaultNetworkCallback()

    @Volatile
    private var registered = false

    @JvmField
    @Volatile
    var defaultNetwork: Network? = null

    @Volatile
    var interfaceListener: InterfaceUpdateListener? = null

    @Volatile
    private var defaultInterface: IndexedName? = null

    /**
     * A cached network that has lost a required capability is replaced, and the fallback, even
     * null, is cached for later calls.
     */
    fun getDefaultNetwork(): Network? {
        val current = defaultNetwork
        if (current != null && hasInternetCapabilities(current)) {
            return current
        }

        val fallback = findActiveNetwork()
        defaultNetwork = fallback
        return fallback
    }

    private fun registerCallback() {
        // The registration call depends on the Android version: best-matching registration from S,
        // requestNetwork from P, and plain registration on older versions; all use the same
        // request and callback.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                connectivityManager.registerBestMatchingNetworkCallback(networkRequest, networkCallback, mainHandler)
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                connectivityManager.requestNetwork(networkRequest, networkCallback, mainHandler)
            }

            else -> {
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback, mainHandler)
            }
        }
    }

    private fun findActiveNetwork(): Network? {
        val cm = connectivityManager

        val active = cm.activeNetwork
        if (active != null && hasInternetCapabilities(active)) {
            return active
        }

        // With no qualifying active network, the first capable entry in allNetworks wins, so the
        // order of that list decides ties.
        return cm.allNetworks.firstOrNull { network ->
            hasInternetCapabilities(network)
        }
    }

    private fun hasInternetCapabilities(network: Network): Boolean {
        val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
    }

    fun selectNetwork(network: Network?) {
        // A candidate without the required capabilities, or null, is replaced by
        // findActiveNetwork, which may also give null.
        val finalNetwork = network?.takeIf { hasInternetCapabilities(it) } ?: findActiveNetwork()
        defaultNetwork = finalNetwork
        notifyInterfaceUpdate(finalNetwork)
    }

    // Reports the network's interface to libbox, falling back to the last known one.
    private fun notifyInterfaceUpdate(network: Network?) {
        // A null network, missing link properties or a blank name all yield null. The index is -1
        // when the interface lookup fails or throws.
        val update = network?.let { connectivityManager.getLinkProperties(it)?.interfaceName }.orEmpty().let { interfaceName ->
            if (interfaceName.isBlank()) {
                null
            } else {
                val index = runCatching { NetworkInterface.getByName(interfaceName)?.index ?: -1 }.getOrDefault(-1)
                IndexedName(interfaceName, index)
            }
        }

        // Only a real update overwrites the remembered interface. For example, after a loss with
        // no fallback, the listener gets the last known name and index. If nothing was ever known,
        // it gets "" and -1.
        update?.let { defaultInterface = it }
        interfaceListener?.updateDefaultInterface(
            update?.name ?: defaultInterface?.name ?: "",
            update?.index ?: defaultInterface?.index ?: -1,
            false,
            false,
        )
    }

    fun start(context: Context) {
        // Double-checked with the volatile flag, so repeat calls skip the lock and only one caller
        // registers the callback.
        if (registered) return
        synchronized(this) {
            if (registered) return
            connectivityManager = context.applicationContext.getSystemService(ConnectivityManager::class.java)
            registerCallback()

            val active = findActiveNetwork()
            defaultNetwork = active
            notifyInterfaceUpdate(active)

            // The flag is set last, so a failure while registering leaves it false and a later
            // start retries.
            registered = true
        }
    }
}
