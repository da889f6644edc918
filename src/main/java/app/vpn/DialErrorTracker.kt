/*
 * Holds a dial failure count, starting at -1, and the last error text. It also has patterns that
 * strip ANSI colour codes and detect TCP dial timeouts, capturing the port.
 */
package app.vpn

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class DialErrorTracker {
    val failureCount = AtomicInteger(-1)
    val lastError = AtomicReference<String?>(null)

    companion object {
        val ANSI_ESCAPE = Regex("\\u001B\\[[;\\d]*m")

        val DIAL_TIMEOUT =
            Regex(
                "dial tcp (?:\\[[^]]+]|[^: \\t]+):(\\d+):[^\\n]*(?:i/o timeout|timed out)",
                RegexOption.IGNORE_CASE,
            )
    }
}
