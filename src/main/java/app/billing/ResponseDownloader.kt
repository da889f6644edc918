/*
 * Reads a download response body in 8 KiB chunks and counts the bytes into a shared counter,
 * without keeping them. It throws if response.d() is false or the body is missing.
 */
package app.billing

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Job

class ResponseDownloader(
    private val scope: Job,
    private val deadline: Long,
    private val downloadedBytes: AtomicLong,
) : (n7.z_2) -> Unit {
    override fun invoke(response: n7.z_2) {
        if (!response.d()) {
            throw IllegalStateException("Unexpected download response: ${response.x}")
        }
        val body = response.A ?: throw IllegalStateException("Empty download response body")
        body.o().u0().use { input ->
            val buffer = ByteArray(8 * 1024)
            // The deadline is compared with System.nanoTime, so it must come from nanoTime.
            // Reading stops when the stream ends, the job ends or time runs out.
            while (scope.isActive && System.nanoTime() < deadline) {
                val read = input.read(buffer)
                if (read <= 0) {
                    break
                }
                downloadedBytes.addAndGet(read.toLong())
            }
        }
    }
}
