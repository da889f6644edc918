/*
 * Callback contract for receiving metered connection lists and stream-end messages.
 */
package com.elteto.core.vpn.runtime.singbox

interface ProxyConnectionsListener {
    fun onConnections(
        reset: Boolean,
        connections: List<MeteredConnection>,
    )

    fun onDisconnected(message: String)
}
