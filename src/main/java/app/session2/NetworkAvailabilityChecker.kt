package app.session2

import android.net.Network
import android.net.NetworkCapabilities

/**
 * Returns true if any non-VPN network with internet capability passes the probe.
 * Without a ConnectivityManager the network is assumed to be available.
 */
internal suspend fun NetworkAvailabilityChecker.hasReachableNetwork(): Boolean {
    // allNetworks may include the app's own tunnel; VPN transports are filtered out below.
    val manager = connectivityManager ?: return true
    val allNetworks = manager.allNetworks
    val candidates = ArrayList<Network>()
    for (network in allNetworks) {
        val capabilities = manager.getNetworkCapabilities(network)
        if (capabilities != null &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        ) {
            candidates.add(network)
        }
    }
    // With no eligible network, no probe is attempted.
    if (candidates.isEmpty()) return false
    // Probes run one after another and stop at the first success.
    for (network in candidates) {
        if (probe(NetworkProbeTarget(network, 0))) return true
    }
    return false
}
