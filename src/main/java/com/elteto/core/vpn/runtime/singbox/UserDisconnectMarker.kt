/*
 * Keeps the explicit-disconnect flag as the presence of a file in the app's private files
 * directory.
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.Context
import java.io.File

/** Помечает, что пользователь явно нажал «Отключить». */
internal object UserDisconnectMarker {
    private const val FILE_NAME = "vpn-user-disconnected"

    private fun file(context: Context) = File(context.filesDir, FILE_NAME)

    /**
     * Only the file's existence counts; its content is never inspected.
     */
    fun read(context: Context): Boolean = file(context).exists()

    fun write(context: Context) {
        // Write or delete failures are swallowed, so the flag can silently stay unchanged.
        runCatching { file(context).writeText("1") }
    }

    fun clear(context: Context) {
        runCatching { file(context).delete() }
    }
}
