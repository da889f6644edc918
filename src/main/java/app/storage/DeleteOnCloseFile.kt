/*
 * Holds a target file and a temporary file; closing it deletes only the temporary one.
 */
package app.storage

import java.io.Closeable
import java.io.File

class DeleteOnCloseFile(
    val target: File,
    val tempFile: File,
) : Closeable {
    override fun close() {
        tempFile.delete()
    }
}
