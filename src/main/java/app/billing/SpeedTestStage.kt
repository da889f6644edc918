/*
 * Measures one download speed-test phase. Several streams call runProbe repeatedly until a
 * deadline, all adding to one shared byte counter. Meanwhile a sampler coroutine reads that
 * counter every 120 ms, records checkpoints and pushes a smoothed rate and a progress value
 * through onProgress. Once the streams finish or time out, the sampler is stopped and a final
 * checkpoint is added. The best rate over any post-warmup window is then reported through
 * onStageComplete and returned.
 */
package app.billing

import android.util.Log
import app.model.SpeedTestThresholds
import app.model.ThroughputCheckpoint
import app.session2.SpeedTestUiState
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * progressOffset and progressScale map this phase's time fraction into the overall progress range.
 * Callers see the rate only through onProgress, onStageComplete and the return value.
 */
internal class SpeedTestStage(
    private val stage: SpeedTestPhase,
    private val durationMillis: Long,
    private val parallelStreams: Int,
    private val progressOffset: Float,
    private val progressScale: Float,
    private val onProgress: (value: Double, progress: Float) -> Unit,
    private val onStageComplete: (Double) -> Unit,
    private val runProbe: suspend (streamIndex: Int, bytesDownloaded: AtomicLong) -> Unit,
    private val repository: SpeedTestRepository,
    private val uiState: SpeedTestUiState,
    private val thresholds: SpeedTestThresholds,
) {
    /**
     * Returns the peak windowed rate in Mbps, capped at 1000, or throws IllegalStateException when
     * no usable window exists.
     */
    suspend fun execute(): Double {
        val stageStartNanos = System.nanoTime()
        val deadlineNanos = stageStartNanos + durationMillis * 1_000_000L
        val bytesDownloaded = AtomicLong(0L)
        val samples = mutableListOf(
            ThroughputCheckpoint(elapsedSeconds = 0.0, totalBytes = 0L),
        )
        var lastDisplayMbps = 0.0
        Log.d(
            "SpeedTestRepository",
            "Speed test stage $stage started with budget=${durationMillis}ms streams=$parallelStreams",
        )
        repository.reportProgress(uiState, stage, progressOffset)

        coroutineScope {
            val sampler = launch(repository.dispatchers.io) {
                var lastSample = samples.first()
                while (isActive) {
                    delay(120L)
                    val elapsed = max(0L, System.nanoTime() - stageStartNanos).toDouble() / 1_000_000_000.0
                    val totalBytes = bytesDownloaded.get()
                    val current = ThroughputCheckpoint(
                        elapsedSeconds = elapsed,
                        totalBytes = totalBytes,
                    )
                    samples += current
                    val byteDelta = totalBytes - lastSample.totalBytes
                    val timeDelta = elapsed - lastSample.elapsedSeconds
                    // Example: 1,500,000 new bytes over 0.12 s gives 1,500,000 × 8 / 0.12 /
                    // 1,000,000 = 100 Mbps; no byte growth or no elapsed time gives 0.
                    val estimatedMbps = (
                        if (byteDelta > 0L && timeDelta > 0.0) {
                            byteDelta * 8.0 / timeDelta / 1_000_000.0
                        } else {
                            0.0
                        }
                        ).coerceIn(0.0, 1000.0)
                    // Smoothing rises faster than it falls and decays to zero while no bytes arrive.
                    lastDisplayMbps = if (lastDisplayMbps == 0.0) {
                        estimatedMbps
                    } else if (estimatedMbps == 0.0) {
                        (lastDisplayMbps * 0.72).takeIf { it >= 0.5 } ?: 0.0
                    } else {
                        // Example: a shown 50 with an estimate of 100 gives 50 + 50 × 0.32 = 66;
                        // with no bytes, 50 drops to 36 and keeps shrinking by 0.72 until it falls
                        // below 0.5, then becomes 0.
                        val smoothing = if (estimatedMbps >= lastDisplayMbps) 0.32 else 0.20
                        lastDisplayMbps + ((estimatedMbps - lastDisplayMbps) * smoothing)
                    }
                    // Example: offset 0.2 and scale 0.4, at 2.5 s into a 5 s phase, reports 0.2 +
                    // 0.4 × 0.5 = 0.4.
                    onProgress(
                        lastDisplayMbps,
                        progressOffset + (progressScale * (elapsed / (durationMillis / 1_000.0)).coerceIn(0.0, 1.0).toFloat()),
                    )
                    // The sampler ends itself once the time budget is used, even if probes are
                    // still running.
                    if (elapsed >= durationMillis / 1_000.0) {
                        break
                    }
                    lastSample = current
                }
            }
            // Streams check the deadline only between probe calls, so a probe in flight can
            // overrun. The extra 500 ms bounds that, and catching the timeout lets the phase still
            // compute a result.
            val stageBudgetMillis = durationMillis + 500L
            try {
                withTimeout(stageBudgetMillis) {
                    coroutineScope {
                        repeat(parallelStreams) { streamIndex ->
                            launch {
                                while (isActive && System.nanoTime() < deadlineNanos) {
                                    runProbe(streamIndex, bytesDownloaded)
                                }
                            }
                        }
                    }
                }
            } catch (timeout: TimeoutCancellationException) {
                Log.w(
                    "SpeedTestRepository",
                    "Speed test stage $stage exceeded ${stageBudgetMillis}ms; forcing completion",
                )
            } finally {
                // Stopping and joining the sampler before samples is read keeps it from appending
                // while the result is computed.
                sampler.cancel()
                runCatching { sampler.join() }
            }
        }

        val stageElapsedSeconds = max(0L, System.nanoTime() - stageStartNanos).toDouble() / 1_000_000_000.0
        val finalTotalBytes = bytesDownloaded.get()
        samples += ThroughputCheckpoint(
            elapsedSeconds = stageElapsedSeconds,
            totalBytes = finalTotalBytes,
        )
        // Checkpoints are ordered by time, then bytes, and those before the warmup period are
        // dropped.
        val stageSamples = samples
            .sortedWith(compareBy<ThroughputCheckpoint>({ it.elapsedSeconds }, { it.totalBytes }))
            .filter { it.elapsedSeconds >= thresholds.warmupDurationSeconds }
        // Checks every earlier-to-later pair and keeps the highest average rate, skipping pairs
        // shorter than 0.80 s or without byte growth. Example: 2,000,000 bytes at 1.0 s and
        // 14,500,000 at 2.0 s give 100 Mbps.
        val measuredMbps = stageSamples
            .takeIf { it.size >= 2 }
            ?.let { measuredSamples ->
                measuredSamples.indices.drop(1).fold(0.0) { maxMbps, currentIndex ->
                    val current = measuredSamples[currentIndex]
                    (0 until currentIndex).fold(maxMbps) { stageMaxMbps, warmupIndex ->
                        val warmup = measuredSamples[warmupIndex]
                        val warmupSpan = current.elapsedSeconds - warmup.elapsedSeconds
                        val byteDelta = current.totalBytes - warmup.totalBytes
                        if (warmupSpan < 0.80 || byteDelta <= 0L) {
                            stageMaxMbps
                        } else {
                            max(
                                stageMaxMbps,
                                (byteDelta.toDouble() * 8.0) / warmupSpan / 1_000_000.0,
                            )
                        }
                    }
                }
            }
            ?: 0.0
        val displayMbps = min(measuredMbps, 1000.0)
        val progress = min(displayMbps / 1000.0, 1.0)
        // Fewer than two post-warmup checkpoints, or no qualifying pair, leaves the rate at 0 and
        // fails the phase.
        if (displayMbps <= 0.0) {
            throw IllegalStateException("Failed to measure bandwidth for the speed test.")
        }
        Log.d(
            "SpeedTestRepository",
            "Speed test stage $stage completed in ${(stageElapsedSeconds * 1_000).roundToInt()}ms totalBytes=$finalTotalBytes displayMbps=${displayMbps.roundToInt()}",
        )
        onStageComplete(displayMbps)
        return displayMbps
    }
}
