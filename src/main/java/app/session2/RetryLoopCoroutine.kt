package app.session2

import adapters.DeferredAction
import events.Parameters
import events.ParametersElement
import events.StartEvent
import events.StopEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.dto.RequestContextStore
import app.replay.LambdaTask

/**
 * Consumes the owner's events. A start event for a tracked id is confirmed and, if still tracked,
 * launches an expiry job that becomes the active one; a stop event for the active id is confirmed
 * again. A failed confirmation resets the tracker and closes the channel. On exit the tracker is
 * reset, the channel closed and the owner's cleanup runs.
 */
class RetryLoopCoroutine(val owner: VpnConfigHolder) {
    suspend fun run(scope: CoroutineScope) {
        try {
            // The loop runs until the events end or a confirmation fails.
            loop@ for (event in owner.events) {
                when (event) {
                    is StartEvent -> {
                        if (owner.tracker.isTracked(event.id)) {
                            // A false confirmation resets the tracker and ends the loop, skipping
                            // later events.
                            if (!withContext(U6.s0_2.v, ExpiryCheckCoroutine(owner))) {
                                owner.tracker.reset()
                                owner.events.l(null)
                                break@loop
                            }
                            // The confirmation suspends, so the id is checked again before launching.
                            if (owner.tracker.isTracked(event.id)) {
                                // The parameters tie the event id to its actions and travel in the
                                // launched job's context.
                                val parameters = Parameters(
                                    event.id,
                                    DeferredAction(owner, 16, event),
                                    LambdaTask(owner, 11, event),
                                )
                                // The job runs in the caller's scope, so it outlives this
                                // iteration and is kept in the handle.
                                val job = scope.launch(
                                    RequestContextStore.createContext() + ParametersElement.of(parameters),
                                    block = ExpiryRunner(parameters, owner, event),
                                )
                                val handle = ExpiryHandle()
                                handle.id = event.id
                                handle.job = job
                                handle.consumed = false
                                // Assigning replaces any earlier active expiry without cancelling
                                // its job.
                                owner.activeExpiry = handle
                            }
                        }
                    }
                    is StopEvent -> {
                        val active = owner.activeExpiry
                        // Stop events for any id other than the active one are ignored.
                        if (active != null && active.id == event.id) {
                            if (!withContext(U6.s0_2.v, ExpiryCheckCoroutine(owner))) {
                                owner.tracker.reset()
                                owner.events.l(null)
                                break@loop
                            }
                        }
                    }
                }
            }
        } finally {
            // The reset runs on every exit: normal end, break, cancellation or failure.
            owner.tracker.reset()
            owner.events.l(null)
            // Cleanup runs last, after the tracker reset, and this call waits for it.
            withContext(NonCancellable + U6.s0_2.v, ScopeLaunchCoroutine(owner))
        }
    }
}
