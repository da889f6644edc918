/*
 * Times a single TCP connect to host:port on the IO dispatcher; a connect error or the 4000 ms
 * timeout throws.
 */
package app.billing

import java.net.InetSocketAddress
import java.net.Socket

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun measureLatency(host: String, port: Int): Int = withContext(Dispatchers.IO) {
    val started = System.nanoTime()
    // Latency is timed as a TCP connect to host:port.
    Socket().use { it.connect(InetSocketAddress(host, port), 4000) }
    val elapsedMs = ((System.nanoTime() - started) / 1_000_000).toInt()
    // A connect under one millisecond truncates to 0 and is reported as 1.
    elapsedMs.coerceAtLeast(1)
}
