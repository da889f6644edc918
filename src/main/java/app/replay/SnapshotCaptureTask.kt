/*
 * Schedules and runs session replay snapshot captures in two modes, chosen only by which
 * constructor built the task, since both take the same four values in a different order. Mode 0
 * checks that the recorder is enabled, sets the state's pending flag under the state's lock, and
 * submits a mode 1 copy of itself to the recorder's executor wrapped in a TaskRunnable. Mode 1
 * then generates the snapshot through weak references to the view and window. While pending stays
 * set, further mode 0 calls for that state submit nothing. Failures in either step are logged with
 * the config name instead of being thrown.
 */
package app.replay

import app.replay.state.SnapshotState
import app.support.LogFormat
import app.support.TaskRunnable

import android.view.View
import android.view.Window

import java.lang.ref.WeakReference

/**
 * Captures a session replay snapshot on a background executor.
 */
class SnapshotCaptureTask : () -> Unit {
    val mode: Int
    val recorder: SnapshotRecorder
    val state: SnapshotState
    val view: View
    val window: Window

    /**
     * Mode 0 constructor, taking the state before the view.
     */
    constructor(recorder: SnapshotRecorder, state: SnapshotState, view: View, window: Window) {
        mode = 0
        this.recorder = recorder
        this.state = state
        this.view = view
        this.window = window
    }

    /**
     * Mode 1 constructor, taking the view before the state; this swapped order is what selects
     * mode 1.
     */
    constructor(recorder: SnapshotRecorder, view: View, state: SnapshotState, window: Window) {
        mode = 1
        this.recorder = recorder
        this.view = view
        this.state = state
        this.window = window
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                // Nothing is scheduled when the recorder is disabled or its host name is the one
                // excluded here.
                if (recorder.enabled && recorder.config.hostName != "posthog-flutter") {
                    val task = SnapshotCaptureTask(recorder, view, state, window)
                    // Only one capture per state may be in flight
                    val shouldSubmit = synchronized(state.lock) {
                        if (!state.pending) {
                            state.pending = true
                            true
                        } else {
                            false
                        }
                    }
                    if (shouldSubmit) try {
                        recorder.executor.value.submit(TaskRunnable(task, 22, state))
                    } catch (throwable: Throwable) {
                        // Clears pending again after the executor rejects the task, so a later
                        // call can try to submit once more.
                        synchronized(state.lock) { state.pending = false }
                        LogFormat.logWithCause("Session Replay capture submission failed: ", throwable, '.', recorder.config.name)
                    }
                }
            }
            else -> {
                var failure: Throwable? = null
                runCatching {
                    // Identity check: if the view was registered again with a new state, or
                    // removed, this stale task does nothing.
                    val current = recorder.views[view]?.state
                    if (current === state) recorder.generateSnapshot(WeakReference(view), WeakReference(window))
                }.onFailure { failure = it }
                failure?.let { LogFormat.logWithCause("Session Replay generateSnapshot failed: ", it, '.', recorder.config.name) }
            }
        }
    }
}
