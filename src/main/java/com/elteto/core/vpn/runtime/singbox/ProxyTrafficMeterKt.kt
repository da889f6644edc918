/*
 * Builds a RuntimeCommandClient over libbox's CommandClient that reports only connection data to a
 * ProxyConnectionsListener. Each connection-events push is folded into one aggregate, then the
 * full current connection list is copied into MeteredConnection values and passed on with the
 * event's reset flag, so the listener receives whole snapshots rather than deltas. A native
 * disconnect is forwarded as onDisconnected; every other handler callback does nothing.
 */
@file:JvmName("ProxyTrafficMeterKt")

package com.elteto.core.vpn.runtime.singbox

import io.nekohasekai.libbox.CommandClient
import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Connection
import io.nekohasekai.libbox.ConnectionEvents
import io.nekohasekai.libbox.ConnectionIterator
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.LogIterator
import io.nekohasekai.libbox.OutboundGroupIterator
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.libbox.StringIterator

internal fun nativeProxyConnectionsClient(
    listener: ProxyConnectionsListener,
): RuntimeCommandClient {
    // Created once per client and shared by all callbacks, so connection state accumulates over
    // the client's lifetime.
    val aggregate = Libbox.newConnections()
    val handler = object : CommandClientHandler {
        override fun connected() = Unit

        override fun disconnected(message: String) {
            listener.onDisconnected(message)
        }

        override fun writeLogs(messageList: LogIterator) = Unit
        override fun writeStatus(message: StatusMessage) = Unit
        override fun writeGroups(message: OutboundGroupIterator) = Unit
        override fun initializeClashMode(modeList: StringIterator, currentMode: String) = Unit
        override fun updateClashMode(newMode: String) = Unit
        override fun setDefaultLogLevel(level: Int) = Unit
        override fun clearLogs() = Unit

        override fun writeConnectionEvents(events: ConnectionEvents) {
            aggregate.applyEvents(events)
            val current = mutableListOf<MeteredConnection>()
            val iterator: ConnectionIterator = aggregate.iterator()
            while (iterator.hasNext()) {
                val connection: Connection = iterator.next()
                current += MeteredConnection(
                    id = connection.id,
                    outbound = connection.outbound.orEmpty(),
                    uplinkTotal = connection.uplinkTotal,
                    downlinkTotal = connection.downlinkTotal,
                )
            }
            // The list is rebuilt on every push, so its cost grows with the number of open
            // connections.
            listener.onConnections(events.reset, current)
        }
    }
    val options = CommandClientOptions().apply {
        addCommand(4)
        // One second, in nanoseconds.
        statusInterval = 1_000_000_000L
    }
    val client = CommandClient(handler, options)
    return object : RuntimeCommandClient {
        override fun connect() {
            client.connect()
        }

        override fun disconnect() {
            client.disconnect()
        }
    }
}
