/*
 * An IOException that carries a DeviceNetworkState and picks its message from that state when
 * built.
 */
package com.elteto.core.network

import java.io.IOException

class DeviceNetworkUnavailableException(
    val networkState: DeviceNetworkState,
) : IOException(
    when (networkState) {
        /**
         * LIMITED and ONLINE both take the no-internet message below.
         */
        DeviceNetworkState.OFFLINE -> "Your device is offline. Check Wi-Fi or mobile data."
        else -> "This network has no internet access. Sign in through the browser or try another network."
    },
)
