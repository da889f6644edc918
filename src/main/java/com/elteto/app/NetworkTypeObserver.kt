package com.elteto.app

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Labels are fixed transport names, so they carry no network identifiers.
 */
private const val NETWORK_TYPE_CELLULAR = "Cellular"

private const val NETWORK_TYPE_ETHERNET = "Ethernet"

private const val NETWORK_TYPE_OTHER = "Other"

private const val NETWORK_TYPE_UNKNOWN = "Unknown"

private const val NETWORK_TYPE_WIFI = "WiFi"

private const val UNDERLYING_PROBE_TIMEOUT_MILLIS = 2_000

internal const val VPN_SERVICE_CLASS_NAME =
    "com.elteto.core.vpn.runtime.singbox.EltetoVpnService"

/**
 * Provides a coarse, privacy-preserving connection type and network state.
 */
interface NetworkTypeObserver {
    val networkTypeLabel: StateFlow<String>

    /** Network state used by bootstrap; defaults to online. */
    val bootstrapNetworkState: StateFlow<BootstrapNetworkState>
        get() = MutableStateFlow(BootstrapNetworkState.ONLINE)

    /** Whether the underlying network is reachable; defaults to true. */
    suspend fun underlyingNetworkReachable(): Boolean = true

    /** Display state; defaults to the bootstrap state. */
    val connectionNetworkState: StateFlow<BootstrapNetworkState>
        get() = bootstrapNetworkState

    /** Generation counter of the current network. */
    val networkGeneration: Long
        get() = 0L

    /** Reachability used by bootstrap; defaults to the underlying network check. */
    suspend fun bootstrapInternetReachable(): Boolean = underlyingNetworkReachable()

    /** Whether Android reports the network as requiring a captive-portal sign-in. */
    val systemCaptivePortal: Boolean
        get() = false

    /** Whether a VPN tunnel is present; null means inconclusive. */
    fun systemVpnTunnelPresent(): Boolean? = null
}

/** Ownership check when framework exposes owner UID. Otherwise whether our own VPN service runs. */
internal fun isVpnOwnedByThisApp(
    ownerUid: Int,
    myUid: Int,
    sdkInt: Int,
    ownVpnServiceRunning: () -> Boolean,
): Boolean =
    if (sdkInt >= Build.VERSION_CODES.S && ownerUid >= 0) ownerUid == myUid else ownVpnServiceRunning()

/**
 * Checks run in order, so a network without the internet capability is OFFLINE even if validated.
 * A captive portal gives LIMITED even when validated.
 */
internal fun bootstrapNetworkState(
    internet: Boolean,
    validated: Boolean,
    captive: Boolean,
): BootstrapNetworkState = when {
    !internet -> BootstrapNetworkState.OFFLINE
    !validated || captive -> BootstrapNetworkState.LIMITED
    else -> BootstrapNetworkState.ONLINE
}

/**
 * Null capabilities, e.g. no active network, give OFFLINE.
 */
internal fun stateForCapabilities(capabilities: NetworkCapabilities?): BootstrapNetworkState =
    bootstrapNetworkState(
        internet = capabilities?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
        ) == true,
        validated = capabilities?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_VALIDATED,
        ) == true,
        captive = capabilities?.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL,
        ) == true,
    )

internal fun resolveCurrentNetworkTypeLabel(
    connectivityManager: ConnectivityManager?,
): String {
    // A missing manager gives Unknown rather than failing.
    if (connectivityManager == null) return NETWORK_TYPE_UNKNOWN
    val activeCapabilities = connectivityManager.getNetworkCapabilities(
        connectivityManager.activeNetwork,
    )
    // The active network is used only if it is not a VPN and has internet. Otherwise the first
    // such network in allNetworks is used, so a running tunnel reports the transport beneath it.
    val underlyingCapabilities = activeCapabilities
        ?.takeIf { capabilities ->
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET,
                )
        }
        ?: connectivityManager.allNetworks.asSequence()
            .mapNotNull(connectivityManager::getNetworkCapabilities)
            .firstOrNull { capabilities ->
                capabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_INTERNET,
                ) &&
                    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            }
    // If only VPN or offline networks exist, the result is Unknown.
    val capabilities = underlyingCapabilities ?: return NETWORK_TYPE_UNKNOWN
    // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports reports WiFi.
    return when {
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
            NETWORK_TYPE_WIFI
        }

        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
            NETWORK_TYPE_CELLULAR
        }

        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
            NETWORK_TYPE_ETHERNET
        }

        else -> NETWORK_TYPE_OTHER
    }
}
