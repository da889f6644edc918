/*
 * Connect and disconnect handle, as built by nativeProxyConnectionsClient.
 */
package com.elteto.core.vpn.runtime.singbox

internal interface RuntimeCommandClient {
    fun connect()

    fun disconnect()
}
