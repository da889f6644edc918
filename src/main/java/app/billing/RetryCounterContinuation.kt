/*
 * Runs the repository's download stream with the given connection count, timeout and shared byte
 * counter.
 */
package app.billing

import java.util.concurrent.atomic.AtomicLong

suspend fun retryCounter(
    repo: SpeedTestRepository,
    connections: Int,
    timeoutSeconds: Long,
    totalBytes: AtomicLong,
) {
    repo.runDownloadStream(connections, timeoutSeconds, totalBytes)
}
