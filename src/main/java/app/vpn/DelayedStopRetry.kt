/*
 * Passes a 500 ms limit, a stopSelf callback and the user-disconnect marker to
 * Delayer.runWithTimeout.
 */
package app.vpn

import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

suspend fun delayedStopRetry(service: EltetoVpnService) {
    Delayer.runWithTimeout(
        500L,
        { service.stopSelf() }
    ) {
        app.vpn.connectionErrorMarker(service)
    }
}
