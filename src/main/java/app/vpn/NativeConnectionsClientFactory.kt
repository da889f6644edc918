/*
 * Provides a factory that turns a listener into a wrapped libbox CommandClient whose adapter pairs
 * the listener with a fresh Libbox connections object and whose options register one command and a
 * status interval.
 */
package app.vpn

import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Libbox

internal object NativeConnectionsClientFactory {
    val NATIVE_PROXY_CONNECTIONS_CLIENT: (ProxyConnectionsListener) -> CommandClientWrapper = { listener ->
        CommandClientWrapper(
            CommandClient(
                CommandClientAdapter(listener, Libbox.newConnections()),
                CommandClientOptions().apply {
                    addCommand(4)
                    setStatusInterval(1_000_000_000L)
                },
            ),
            1,
        )
    }
}
