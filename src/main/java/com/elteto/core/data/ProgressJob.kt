/*
 * Samples the shared byte counter about every 120 ms and appends each sample as a checkpoint. It
 * reports a smoothed speed and phase progress through onSampleProgress. Speed comes from the delta
 * between consecutive checkpoints. The loop ends after reporting the first sample at or past the
 * time budget, or returns early once the scope is inactive.
 */
package com.elteto.core.data

import com.elteto.core.model.LiveSpeedSmoother
import com.elteto.core.model.ThroughputCheckpoint
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private class ProgressJob(
    private val checkpoints: MutableList<ThroughputCheckpoint>,
    private val repository: DefaultSpeedTestRepository,
    private val startedAtNanos: Long,
    private val byteCounter: AtomicLong,
    private val smoother: LiveSpeedSmoother,
    private val onSampleProgress: (Double, Float) -> Unit,
    private val progressBase: Float,
    private val progressRange: Float,
    private val timeBudgetMillis: Long,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The list must already hold a starting checkpoint; first() throws on an empty list.
        var previousCheckpoint = checkpoints.first()
        if (!scope.coroutineContext.isActive) return

        delay(120L)
        while (true) {
            val elapsedSeconds = repository.elapsedSeconds(startedAtNanos)
            val checkpoint = ThroughputCheckpoint(
                elapsedSeconds,
                byteCounter.get(),
            )
            checkpoints += checkpoint

            val instantaneousMbps = repository.calculateDeltaMbps(previousCheckpoint, checkpoint)
            val smoothedMbps = smoother.next(instantaneousMbps)
            onSampleProgress(
                smoothedMbps,
                repository.phaseProgress(
                    progressBase,
                    progressRange,
                    elapsedSeconds / (timeBudgetMillis / 1000.0),
                ),
            )

            // With a 10000 ms budget, the loop stops on the first sample at or after 10.0 s, whose
            // progress fraction is then at least 1.
            if (elapsedSeconds >= timeBudgetMillis / 1000.0) break
            previousCheckpoint = checkpoint
            if (!scope.coroutineContext.isActive) return
            delay(120L)
        }
    }
}
