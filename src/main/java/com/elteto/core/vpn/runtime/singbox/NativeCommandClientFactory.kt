package com.elteto.core.vpn.runtime.singbox

/**
 * Stateless factory that builds a new native command client per listener.
 */
private object NativeCommandClientFactory : (ProxyConnectionsListener) -> RuntimeCommandClient {
    override fun invoke(listener: ProxyConnectionsListener): RuntimeCommandClient = nativeProxyConnectionsClient(listener)
}
