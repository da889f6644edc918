/*
 * Adapts SpeedTestRepository's upload stream to a suspend function taking an index, a byte total
 * and a counter, and ignores the index.
 */
package app.billing

import java.util.concurrent.atomic.AtomicLong

class LatencyTickLambda(
    private val owner: SpeedTestRepository
) : suspend (Int, Long, AtomicLong) -> Unit {
    override suspend operator fun invoke(index: Int, totalBytes: Long, byteCounter: AtomicLong) {
        owner.runUploadStream(totalBytes, byteCounter)
    }
}
