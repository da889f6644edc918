/*
 * Returns the same-tunnel recovery cap in milliseconds, letting a debuggable build lower it
 * through a seconds value in a file under filesDir.
 */
package com.elteto.app

import java.io.File

object StallRecoveryCapOverride {
    const val FILE_NAME: String = "debug_stall_recovery_cap_seconds"

    private const val MIN_SECONDS = 10L

    fun resolve(
        debuggable: Boolean,
        filesDir: File?,
    ): Long {
        if (!debuggable || filesDir == null) {
            return SAME_TUNNEL_RECOVERY_CAP_MILLIS
        }
        // A missing file, non-numeric text or a read failure all fall back to the default cap.
        val override =
            runCatching {
                File(filesDir, FILE_NAME)
                    .takeIf(File::isFile)
                    ?.readText()
                    ?.trim()
                    ?.toLongOrNull()
            }.getOrNull()
        if (override == null) {
            return SAME_TUNNEL_RECOVERY_CAP_MILLIS
        }
        // The file holds seconds; the cap is returned in milliseconds.
        val capMillis =
            (override * 1000L)
                .coerceIn(MIN_SECONDS * 1000L, SAME_TUNNEL_RECOVERY_CAP_MILLIS)
        // A file holding 5 gives 10000 ms; larger values are clamped to the default cap.
        return capMillis
    }
}
