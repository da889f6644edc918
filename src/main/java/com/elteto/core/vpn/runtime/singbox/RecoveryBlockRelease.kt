/*
 * Records a release request as a marker file in a directory; only its existence counts, and write
 * or delete errors are swallowed.
 */
package com.elteto.core.vpn.runtime.singbox

import java.io.File

internal object RecoveryBlockRelease {
    private const val FILE = "vpn-recovery-block-release"

    fun request(dir: File) {
        runCatching { File(dir, FILE).writeText("1") }
    }

    fun requested(dir: File): Boolean = File(dir, FILE).exists()

    fun clear(dir: File) {
        runCatching { File(dir, FILE).delete() }
    }
}
