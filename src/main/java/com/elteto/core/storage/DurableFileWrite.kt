/*
 * Writes content to a temporary file in the target's directory, flushing and syncing it before
 * returning a replacement whose commit atomically swaps it in. writeDurablyAtomically commits
 * right away and then closes the replacement.
 */
package com.elteto.core.storage

import java.io.File
import java.io.FileOutputStream

internal fun prepareDurableFileWrite(
    file: File,
    content: String,
    syncFile: (FileOutputStream) -> Unit = { output -> output.fd.sync() },
): DurableFileReplacement {
    // The temporary file sits next to the target so the later move stays on one file system.
    val temporary = File.createTempFile("${file.name}.delivery-", ".tmp", file.parentFile)
    try {
        FileOutputStream(temporary).use { output ->
            output.write(content.toByteArray())
            output.flush()
            syncFile(output)
        }
        return DurableFileReplacement(file, temporary)
    } catch (error: Throwable) {
        temporary.delete()
        throw error
    }
}

internal fun writeDurablyAtomically(
    file: File,
    content: String,
    syncFile: (FileOutputStream) -> Unit = { output -> output.fd.sync() },
) {
    prepareDurableFileWrite(file, content, syncFile).use { it.commit() }
}
