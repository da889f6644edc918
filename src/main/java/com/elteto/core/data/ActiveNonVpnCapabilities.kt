/*
 * Wraps a ConnectivityManager as a function that returns the capabilities of whichever network is
 * passed in.
 */
package com.elteto.core.data

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

private class ActiveNonVpnCapabilities(
    private val connectivityManager: ConnectivityManager,
) : (Network?) -> NetworkCapabilities? {
    override fun invoke(activeNetwork: Network?): NetworkCapabilities? {
        return connectivityManager.getNetworkCapabilities(activeNetwork)
    }
}
