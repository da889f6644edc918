/*
 * Times a blocking TCP connect to a host and port and returns the elapsed milliseconds.
 */
package com.elteto.core.data

import java.net.InetSocketAddress
import java.net.Socket
import kotlin.ranges.coerceAtLeast

object TcpLatencyProbe {
    fun measure(
        host: String,
        port: Int,
        timeoutMillis: Int = 4_000
    ): Int {
        val startNs = System.nanoTime()
        // A failed or timed-out connect throws, and the socket is closed either way.
        Socket().use { socket ->
            socket.connect(InetSocketAddress(host, port), timeoutMillis)
        }
        // Integer division rounds sub-millisecond connects down to 0, hence the floor of 1.
        val elapsedMs = ((System.nanoTime() - startNs) / 1_000_000).toInt()
        return elapsedMs.coerceAtLeast(1)
    }
}
