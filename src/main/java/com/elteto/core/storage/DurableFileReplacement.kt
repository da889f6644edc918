/*
 * Pairs a fully written temporary file with its target. commit atomically moves the temporary over
 * the target, replacing it, and close deletes the temporary, which after a successful commit is
 * already gone.
 */
package com.elteto.core.storage

import java.io.Closeable
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

internal class DurableFileReplacement(
    private val target: File,
    private val temporary: File,
) : Closeable {
    fun commit() {
        Files.move(
            temporary.toPath(),
            target.toPath(),
            StandardCopyOption.ATOMIC_MOVE,
            StandardCopyOption.REPLACE_EXISTING,
        )
    }

    override fun close() {
        temporary.delete()
    }
}
