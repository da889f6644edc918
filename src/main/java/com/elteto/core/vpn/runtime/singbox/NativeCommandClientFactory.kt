/*
 * Supplies a runtime command client for a proxy connections listener by passing the listener to
 * nativeProxyConnectionsClient.
 */
package com.elteto.core.vpn.runtime.singbox

internal object NativeCommandClientFactory : (ProxyConnectionsListener) -> RuntimeCommandClient {
    override fun invoke(listener: ProxyConnectionsListener): RuntimeCommandClient = nativeProxyConnectionsClient(listener)
}
