/*
 * Tracks system-initiated VPN restarts in two files under the given files directory. claim reads
 * "oldest:count" and lets VpnReconnectPolicy decide. It then either increments the count or writes
 * an exhausted marker that fails every later claim until clear deletes both files. terminalSession
 * copies a session with reconnect and restore turned off and state "disconnected".
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.Context

import com.elteto.core.model.PersistedVpnSession

import java.io.File

internal object VpnSystemRestartBudget {
    private fun file(directory: File): File = File(directory, "vpn-system-restart-budget")

    private fun exhaustedFile(directory: File): File = File(directory, "vpn-system-restart-exhausted")

    fun exhausted(context: Context): Boolean = exhausted(context.filesDir)

    internal fun exhausted(directory: File): Boolean =
        exhaustedFile(directory).exists()

    fun claim(context: Context, nowMillis: Long = System.currentTimeMillis()): Boolean =
        claim(context.filesDir, nowMillis)

    internal fun claim(directory: File, nowMillis: Long): Boolean {
        // Any I/O or parse exception yields false, so a failure counts as no budget.
        return runCatching {
            // Once exhausted, no further claims succeed until the budget is cleared.
            if (exhausted(directory)) return@runCatching false
            val parts = if (file(directory).exists()) {
                file(directory).readText().split(":")
            } else {
                emptyList()
            }
            // Missing or unparsable values start the window at now with zero claims; e.g. "1000:2"
            // at now 5000 asks hasBudget(2, 4000) and, if allowed, writes "1000:3".
            val oldest = parts.getOrNull(0)?.toLongOrNull() ?: nowMillis
            val count = parts.getOrNull(1)?.toIntOrNull() ?: 0
            if (!VpnReconnectPolicy.hasBudget(count, nowMillis - oldest)) {
                exhaustedFile(directory).writeText("1")
                return@runCatching false
            }
            // oldest is kept, so the window runs from the first claim, not the latest.
            file(directory).writeText("$oldest:${count + 1}")
            true
        }.getOrDefault(false)
    }

    fun clear(context: Context) {
        clear(context.filesDir)
    }

    internal fun clear(directory: File) {
        runCatching {
            file(directory).delete()
            exhaustedFile(directory).delete()
        }
    }

    fun terminalSession(session: PersistedVpnSession): PersistedVpnSession = session.copy(
        autoReconnectAllowed = false,
        restoreAfterProcessDeath = false,
        lastKnownState = "disconnected",
    )
}
