/*
 * Runs one timed bandwidth stage in which parallel stream workers share a single byte counter and
 * an absolute deadline. While they run, a background job samples that counter into throughput
 * checkpoints and reports smoothed progress. A hard timeout of the budget plus a grace period ends
 * the workers. The progress job is then stopped, a final checkpoint is appended, and the
 * summarized display speed is both reported and returned.
 */
package com.elteto.core.data

import android.util.Log
import com.elteto.core.model.LiveSpeedSmoother
import com.elteto.core.model.PeakSpeedMeasurement
import com.elteto.core.model.ThroughputCheckpoint
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

private suspend fun CoroutineScope.measureTimedBandwidthMbpsBody(
    repository: DefaultSpeedTestRepository,
    stage: SpeedTestStage,
    timeBudgetMillis: Long,
    streamCount: Int,
    measurement: PeakSpeedMeasurement,
    progressBase: Float,
    progressRange: Float,
    onProgress: (SpeedTestProgress) -> Unit,
    onSampleProgress: (Double, Float) -> Unit,
    onFinalProgress: (Double) -> Unit,
    streamWorker: suspend (
        streamIndex: Int,
        deadlineElapsedNanos: Long,
        byteCounter: AtomicLong,
    ) -> Unit,
): Double {
    // For example, a budget of 10,000 ms becomes 10,000,000,000 ns.
    val budgetNanos = timeBudgetMillis * 1_000_000L
    val startedAtNanos = System.nanoTime()
    // This is an absolute point on the System.nanoTime clock, so every worker compares against the
    // same instant.
    val deadlineElapsedNanos = startedAtNanos + budgetNanos
    val totalBytes = AtomicLong(0)
    // The seed point at zero seconds and zero bytes gives the summary a baseline before any sample
    // exists.
    val checkpoints = mutableListOf(ThroughputCheckpoint(elapsedSeconds = 0.0, totalBytes = 0L))
    val smoother = LiveSpeedSmoother(1000.0)
    Log.d(
        "SpeedTestRepository",
        "Speed test stage $stage started with budget=${timeBudgetMillis}ms streams=$streamCount",
    )

    repository.emitProgress(
        onProgress = onProgress,
        stage = stage,
        progressWeight = progressBase,
    )

    val progressJob = launch(repository.dispatchers.io) {
        reportProgress(
            checkpoints = checkpoints,
            repository = repository,
            startedAtNanos = startedAtNanos,
            totalBytes = totalBytes,
            smoother = smoother,
            onSampleProgress = onSampleProgress,
            progressBase = progressBase,
            progressRange = progressRange,
            timeBudgetMillis = timeBudgetMillis,
        )
    }

    // Grace period on top of the time budget before the streams are cut off.
    val measurementGuardMillis = 500L
    try {
        // With a 10,000 ms budget, the workers are cancelled after 10,500 ms.
        withTimeout(timeBudgetMillis + measurementGuardMillis) {
            runStreams(
                streamCount = streamCount,
                repository = repository,
                streamWorker = streamWorker,
                deadlineElapsedNanos = deadlineElapsedNanos,
                totalBytes = totalBytes,
            )
        }
    } catch (_: TimeoutCancellationException) {
        // A timeout does not fail the stage; measuring goes on with whatever bytes were counted up
        // to then.
        Log.w(
            "SpeedTestRepository",
            "Speed test stage $stage exceeded ${timeBudgetMillis + measurementGuardMillis}ms; forcing completion",
        )
    } finally {
        // The progress job is stopped in the finally block so it can no longer add checkpoints
        // after the final one.
        progressJob.cancel()
        runCatching { progressJob.join() }
    }

    // Uses the real elapsed time, which can be longer than the budget when the grace period was
    // used.
    val checkpoint = ThroughputCheckpoint(
        elapsedSeconds = repository.elapsedSeconds(startedAtNanos),
        totalBytes = totalBytes.get(),
    )
    checkpoints += checkpoint

    val summary = measurement.summarize(checkpoints)
    // Throws IllegalStateException when the summary is zero or less, for example when no bytes
    // arrived at all.
    check(summary.displayMbps > 0.0) { "Failed to measure bandwidth for the speed test." }
    Log.d(
        "SpeedTestRepository",
        "Speed test stage $stage completed in ${(checkpoint.elapsedSeconds * 1000).roundToInt()}ms " +
            "totalBytes=${checkpoint.totalBytes} displayMbps=${summary.displayMbps.roundToInt()}",
    )
    onFinalProgress(summary.displayMbps)
    return summary.displayMbps
}
