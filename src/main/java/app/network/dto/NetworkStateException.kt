package app.network.dto

import java.io.IOException

/** I/O failure whose message tells the user why the network cannot be used. */
class NetworkStateException(
    networkState: NetworkState,
) : IOException(
        when (networkState) {
            /**
             * Any state other than OFFLINE gets the no-internet-access message.
             */
            NetworkState.OFFLINE -> "Your device is offline. Check Wi-Fi or mobile data."
            else -> "This network has no internet access. Sign in through the browser or try another network."
        },
    )
