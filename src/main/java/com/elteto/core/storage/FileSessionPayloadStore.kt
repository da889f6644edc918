/*
 * Keeps one byte payload in one file: read gives null when no regular file exists, and clear
 * deletes the file or throws if deletion fails. Writes go to a uniquely named temp file in the
 * same directory, which is synced to disk and then atomically moved over the target.
 */
package com.elteto.core.storage

import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

internal class FileSessionPayloadStore(
    private val file: File,
) : SessionPayloadStore {
    override suspend fun read(): ByteArray? {
        return file.takeIf(File::isFile)?.readBytes()
    }

    override suspend fun write(payload: ByteArray) {
        file.parentFile?.mkdirs()
        val tempFile = File(file.parentFile, ".${file.name}.${UUID.randomUUID()}.tmp")
        try {
            FileOutputStream(tempFile).use { output ->
                output.write(payload)
                output.flush()
                output.fd.sync()
            }
            Files.move(
                tempFile.toPath(),
                file.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
        } finally {
            // This runs even after a successful move, when the temp path no longer exists. In that
            // case the delete just returns false.
            tempFile.delete()
        }
    }

    override suspend fun clear() {
        if (file.exists()) {
            check(file.delete()) { "Unable to clear secure session payload." }
        }
    }
}
