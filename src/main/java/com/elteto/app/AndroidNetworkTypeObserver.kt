/*
 * Turns the platform's connectivity callbacks into values other code can poll or collect: a state
 * and a transport label for the default network, a captive-portal flag, and a state for the
 * non-VPN internet networks under any VPN. Each holder is seeded from a snapshot taken at
 * construction. Two callbacks registered in init then keep the holders current: one follows the
 * default network and one follows every non-VPN internet network. The callbacks write the holders,
 * and the overridden members read them.
 */
package com.elteto.app

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Process
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The system's view of the default network: its state from the capability callbacks of the
 * default network, and its coarse transport label; beside it, the non-VPN internet networks
 * beneath any VPN, folded by [UnderlyingNetworkState].
 */
internal class AndroidNetworkTypeObserver(context: Context) : NetworkTypeObserver {
    /**
     * Every use goes through the safe-call operator, so a null manager leaves the seeds at their
     * empty values and registers no callbacks.
     */
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)
    private val activityManager = context.getSystemService(ActivityManager::class.java)
    /**
     * This is read only once, here, to seed the default-network holder, whose generation is then
     * advanced by the callbacks.
     */
    private val current = connectivityManager?.activeNetwork
    private val network = DefaultBootstrapNetworkState(
        initialNetwork = current,
        initialState = stateForCapabilities(connectivityManager?.getNetworkCapabilities(current)),
    )
    private val label = MutableStateFlow(resolveCurrentNetworkTypeLabel(connectivityManager))
    /**
     * The filter is the same as the NetworkRequest in init (INTERNET plus NOT_VPN). That way the
     * seed and the later callback track the same set of networks, keyed by Network.
     */
    private val underlying = UnderlyingNetworkState(
        connectivityManager?.allNetworks.orEmpty().mapNotNull { candidate ->
            connectivityManager?.getNetworkCapabilities(candidate)
                ?.takeIf { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN) }
                ?.let { candidate to stateForCapabilities(it) }
        }.toMap(),
    )

    /**
     * This is written on the connectivity callback and read through systemCaptivePortal, so the
     * write must be visible to other threads.
     */
    @Volatile
    private var captivePortal = false

    override val networkTypeLabel: StateFlow<String> = label.asStateFlow()
    override val bootstrapNetworkState: StateFlow<BootstrapNetworkState> = network.state
    /**
     * This is a getter, so each read returns the holder's current generation instead of a copy
     * made at construction.
     */
    override val networkGeneration: Long get() = network.generation
    override val systemCaptivePortal: Boolean get() = captivePortal

    /**
     * Kotlin runs init after all the property initializers above it. Every holder the callbacks
     * write already exists when registration makes callbacks possible.
     */
    init {
        connectivityManager?.registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(available: Network) {
                    network.onAvailable(available)
                    // The label is recomputed from the manager, not from the callback's argument,
                    // on each of the three default-network events.
                    label.value = resolveCurrentNetworkTypeLabel(connectivityManager)
                }

                override fun onCapabilitiesChanged(changed: Network, capabilities: NetworkCapabilities) {
                    // The flag is replaced on every capability update of the default network. It
                    // is not touched on onAvailable or onLost.
                    captivePortal = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)
                    network.onCapabilitiesChanged(changed, stateForCapabilities(capabilities))
                    label.value = resolveCurrentNetworkTypeLabel(connectivityManager)
                }

                override fun onLost(lost: Network) {
                    network.onLost(lost)
                    label.value = resolveCurrentNetworkTypeLabel(connectivityManager)
                }
            },
        )
        // Unlike the default callback, this one reports every network matching the request, so
        // several networks can be tracked at once.
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(available: Network) = underlying.onAvailable(available)

                override fun onCapabilitiesChanged(changed: Network, capabilities: NetworkCapabilities) =
                    underlying.onCapabilitiesChanged(changed, stateForCapabilities(capabilities))

                override fun onLost(lost: Network) = underlying.onLost(lost)
            },
        )
    }

    /** Whether a network beneath any VPN, this app's included, is validated for the internet. */
    override suspend fun underlyingNetworkReachable(): Boolean = underlying.state.value == BootstrapNetworkState.ONLINE

    /** Null when no network is active; otherwise whether the active network is a VPN of this app. */
    override fun systemVpnTunnelPresent(): Boolean? =
        connectivityManager?.let { manager ->
            manager.getNetworkCapabilities(manager.activeNetwork)?.let { capabilities ->
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    isVpnOwnedByThisApp(capabilities.ownerUid, Process.myUid(), Build.VERSION.SDK_INT, ::ownVpnServiceRunning)
            }
        }

    // The VPN service runs in its own process, among this app's running services.
    private fun ownVpnServiceRunning(): Boolean =
        activityManager?.getRunningServices(Int.MAX_VALUE).orEmpty().any { it.service.className == VPN_SERVICE_CLASS_NAME }
}
