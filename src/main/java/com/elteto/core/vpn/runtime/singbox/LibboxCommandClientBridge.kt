package com.elteto.core.vpn.runtime.singbox

import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions

private const val TUNNEL_EXIT_SAMPLE_MILLIS = 500L

private const val TUNNEL_EXIT_MAX_SAMPLES = 10

private const val TUNNEL_EXIT_CONFIRM_SAMPLES = 2

const val TUNNEL_PROCESS_EXIT_REASON = "VPN tunnel process exited."

internal fun nativeCommandClient(
    handler: CommandClientHandler,
    observeOnly: Boolean,
): RuntimeCommandClient {
    val options =
        CommandClientOptions().apply {
            // Command 1 is always added; command 0 is left out for observe-only clients.
            addCommand(1)
            if (!observeOnly) addCommand(0)
            statusInterval = 1_000_000_000L
        }
    val client = CommandClient(handler, options)
    // Callers depend only on RuntimeCommandClient, not on the libbox client type.
    return object : RuntimeCommandClient {
        override fun connect() = client.connect()

        override fun disconnect() = client.disconnect()
    }
}
