/*
 * Persists a lockdown flag as "1" or "0" in a file under the app's files directory. Reading yields
 * false whenever the file is missing, unreadable or holds anything else.
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.Context
import java.io.File

object SystemLockdownMarker {
    private const val FILE_NAME = "vpn-system-lockdown"

    fun write(context: Context, enabled: Boolean) {
        runCatching {
            val file = file(context)
            val value = if (enabled) "1" else "0"
            // Skips rewriting a value that already matches, and a failed read here silently
            // abandons the write.
            if (!file.exists() || file.readText().trim() != value) {
                file.writeText(value)
            }
        }
    }

    fun read(context: Context): Boolean = runCatching {
        file(context).readText().trim() == "1"
    }.getOrDefault(false)

    private fun file(context: Context) = File(context.filesDir, FILE_NAME)
}
