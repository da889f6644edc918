package app.update

import app.model.DirectDownload
import app.session2.DownloadCancelled
import app.session2.DownloadHashMismatch
import app.session2.DownloadResult
import app.session2.DownloadSizeMismatch
import app.session2.DownloadSuccess
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest

/**
 * Copies [stream] into [file] one read at a time while feeding every byte into
 * a SHA-256 [MessageDigest]. [isActive] is checked before every read and the
 * running byte count is reported to [onProgress]. Reading stops as soon as more
 * than [DirectDownload.sizeBytes] bytes arrive. [file] is deleted unless the
 * result is [DownloadSuccess], and also when anything throws.
 */
fun downloadTo(
    stream: InputStream,
    file: File,
    download: DirectDownload,
    isActive: () -> Boolean,
    onProgress: (bytesRead: Long) -> Unit,
): DownloadResult {
    val digest = MessageDigest.getInstance("SHA-256")
    // 64 KiB per read; each chunk is size-checked, written and hashed before the next read.
    val buffer = ByteArray(65536)
    var bytesRead = 0L

    val outcome = try {
        FileOutputStream(file).use { output ->
            var result: DownloadResult
            while (true) {
                // Cancellation is checked only between reads, so a read that blocks is not
                // interrupted.
                if (!isActive()) {
                    result = DownloadCancelled
                    break
                }
                val read = stream.read(buffer)
                if (read < 0) {
                    // End of stream: only now is bytesRead final.
                    result = when {
                        bytesRead != download.sizeBytes -> DownloadSizeMismatch
                        // Each byte becomes two lowercase hex digits, 64 characters in all; the
                        // comparison is case-sensitive.
                        digest.digest().joinToString("") { "%02x".format(it) } != download.sha256 ->
                            DownloadHashMismatch
                        else -> DownloadSuccess
                    }
                    break
                }
                bytesRead += read
                // Checked before writing, so the file never exceeds sizeBytes. With sizeBytes
                // 100000, the second 65536-byte read brings the total to 131072 and is discarded.
                if (bytesRead > download.sizeBytes) {
                    // Refuse to grow the file past the advertised size.
                    result = DownloadSizeMismatch
                    break
                }
                output.write(buffer, 0, read)
                digest.update(buffer, 0, read)
                onProgress(bytesRead)
            }
            result
        }
    } catch (e: Throwable) {
        // By now use has closed the output stream; the partial file is removed and the error is
        // rethrown.
        file.delete()
        throw e
    }

    if (outcome != DownloadSuccess) {
        file.delete()
    }
    return outcome
}
