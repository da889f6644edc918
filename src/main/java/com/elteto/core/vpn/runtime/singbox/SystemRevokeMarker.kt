/*
 * Stores a revocation time in epoch milliseconds in a private file, which read returns and clear
 * deletes, and swallows every file error.
 */
package com.elteto.core.vpn.runtime.singbox

import android.content.Context
import java.io.File

object SystemRevokeMarker {
    private const val FILE_NAME = "vpn-system-revoked"

    fun write(context: Context, nowMillis: Long = System.currentTimeMillis()) {
        runCatching { file(context).writeText(nowMillis.toString()) }
    }

    /**
     * Returns the stored value only if it parses as a positive Long, so a missing file, bad text,
     * zero or a negative number gives null.
     */
    fun read(context: Context, nowMillis: Long = System.currentTimeMillis()): Long? =
        runCatching { file(context).readText().trim().toLongOrNull() }
            .getOrNull()
            ?.takeIf { it > 0L }

    fun clear(context: Context) {
        runCatching { file(context).delete() }
    }

    private fun file(context: Context) = File(context.filesDir, FILE_NAME)
}
