/*
 * Checks a downloaded file against its expected size and SHA-256 digest, and deletes the file when
 * either check fails.
 */
package app.session2

import app.model.DirectDownload
import java.io.File
import java.security.MessageDigest

private class FileChecksumVerifier(
    private val outputFile: File,
    private val download: DirectDownload,
) {
    /** True when the on-disk file matches the advertised size + SHA-256. */
    suspend operator fun invoke(): Boolean {
        if (!outputFile.isFile) return false
        // The size is compared before hashing, so a truncated or oversized file is rejected
        // without reading it through.
        if (outputFile.length() != download.sizeBytes) {
            outputFile.delete()
            return false
        }
        val ok = runCatching {
            val digest = MessageDigest.getInstance("SHA-256")
            outputFile.inputStream().use { input ->
                val buffer = ByteArray(65536)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // The digest is rendered as lowercase two-digit hex, so the match depends on
            // download.sha256 using that same lowercase format.
            digest.digest().joinToString("") { "%02x".format(it) } == download.sha256
        }.getOrDefault(false)
        // Any exception thrown while reading or hashing counts as a mismatch, and the file is
        // deleted in that case too.
        if (!ok) outputFile.delete()
        return ok
    }
}
