package com.elteto.testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/** The device is on a validated Wi-Fi network, as a phone would be. */
fun onValidatedWifi(context: Context) {
    val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    val wifi = ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
}

/**
 * A VPN network comes up beside the Wi-Fi; [active], it is the device's network, validated for the internet, as a
 * running VPN's is.
 */
fun addVpnNetwork(context: Context, active: Boolean = false): Network {
    val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
    val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED)
    // The active network is the one whose id is the active network info's type.
    val vpn = ShadowNetwork.newInstance(ConnectivityManager.TYPE_VPN)
    connectivity.addNetwork(vpn, info)
    if (active) connectivity.setActiveNetworkInfo(info)
    connectivity.setNetworkCapabilities(vpn, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(it).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        if (active) {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
    })
    return vpn
}
