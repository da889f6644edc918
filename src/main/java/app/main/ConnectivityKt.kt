/*
 * Reports what kind of network the device is on and how usable it is, by reading Android
 * NetworkCapabilities. VPN transports are skipped, so the label describes the underlying link. A
 * null manager or no usable network yields "Unknown".
 */
package app.main

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.bootstrap.ConnectivityStatus

fun getActiveNetworkName(connectivityManager: ConnectivityManager?): String {
    if (connectivityManager == null) return "Unknown"
    val activeNetwork = connectivityManager.activeNetwork
    val activeCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
    // The active network counts only if it is not a VPN and offers internet; otherwise the first
    // non-VPN network with internet among allNetworks is used instead.
    val isRealNetwork =
        activeCapabilities != null &&
            !activeCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
            activeCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    val capabilities =
        if (isRealNetwork) {
            activeCapabilities
        } else {
            connectivityManager.allNetworks
                .asSequence()
                .mapNotNull(connectivityManager::getNetworkCapabilities)
                .firstOrNull {
                    it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        !it.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                }
        }
    return when {
        capabilities == null -> "Unknown"
        // Checks run in order, so a network reporting both Wi-Fi and cellular transports is
        // labelled "WiFi".
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WiFi"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular"
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
        else -> "Other"
    }
}

fun NetworkCapabilities?.toConnectionState(): ConnectivityStatus {
    val hasInternetTransport = this?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    val hasInternetValidated = this?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
    val captivePortal = this?.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) == true

    // A null receiver makes every flag false and gives OFFLINE. Internet that is unvalidated or
    // behind a captive portal gives LIMITED rather than ONLINE.
    return when {
        !hasInternetTransport -> ConnectivityStatus.OFFLINE
        hasInternetValidated && !captivePortal -> ConnectivityStatus.ONLINE
        else -> ConnectivityStatus.LIMITED
    }
}
