/*
 * Runs connection recovery commands one at a time from a bounded queue, with at most one recovery
 * job active. Commands arrive through the gate, and a single consumer coroutine reads them. A
 * Recover command with a current generation first stops the running job, then starts a new one. A
 * Cancel command stops the job only if its generation matches. A failed stop, or a failure in a
 * current recovery, closes the gate and the queue. When consumption ends, `stopped` reports
 * whether the last stop succeeded.
 */
package com.elteto.app

import com.elteto.core.network.ConnectionRecoveryRequestContext
import com.elteto.core.vpn.api.ConnectionRecoveryCommand
import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import com.elteto.core.vpn.api.ConnectionRecoveryExecutionContext
import com.elteto.core.vpn.api.ConnectionRecoveryRequestGate
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

internal class ConnectionRecoveryOwner(
    scope: CoroutineScope,
    private val recover: suspend (
        ConnectionRecoveryCommand.Recover,
        ConnectionRecoveryExecution,
    ) -> Unit,
    private val stop: suspend (Long) -> Boolean,
) : AutoCloseable {
    /**
     * Can be completed only once, so the result from the consumer's finally block takes precedence
     * over the completion handler's fallback.
     */
    private val stopCompletion = CompletableDeferred<Boolean>()
    val stopped: Deferred<Boolean> get() = stopCompletion
    private val commands = Channel<ConnectionRecoveryCommand>(16)
    /**
     * trySend fails when 16 commands are already queued or the queue is closed. The queue is then
     * closed, so all later commands are refused.
     */
    val gate = ConnectionRecoveryRequestGate(
        isAvailable = { scope.isActive },
        receive = { command ->
            commands.trySend(command).isSuccess.also { if (!it) commands.close() }
        },
    )

    /**
     * Null when no job is active or its stop succeeded. A job whose stop failed stays here.
     */
    private var running: Running? = null

    private val consumer = scope.launch {
        try {
            // The loop ends once the queue is closed and drained.
            for (command in commands) {
                // A stale Recover is ignored. The generation is checked again after stopCurrent,
                // because it can change while stopCurrent suspends.
                when (command) {
                    is ConnectionRecoveryCommand.Recover ->
                        if (!gate.isCurrent(command.generation)) {
                        } else if (!stopCurrent()) {
                            gate.close()
                            commands.close()
                            break
                        } else if (gate.isCurrent(command.generation)) {
                            val execution = ConnectionRecoveryExecution(
                                generation = command.generation,
                                isCurrent = { gate.isCurrent(command.generation) },
                                restrictCurrent = { block ->
                                    gate.restrictCurrent(command.generation, block)
                                },
                            )
                            // Runs as a child of the consumer, so cancelling the consumer also
                            // cancels the recovery.
                            val job = launch(
                                context = ConnectionRecoveryRequestContext.element +
                                    ConnectionRecoveryExecutionContext.element(execution),
                            ) {
                                try {
                                    execution.requireCurrent()
                                    recover(command, execution)
                                } catch (e: Exception) {
                                    // A failure from a recovery that has been superseded is
                                    // ignored.
                                    if (gate.isCurrent(command.generation)) {
                                        gate.close()
                                        commands.close()
                                    }
                                }
                            }
                            running = Running(command.generation, job)
                        }

                    is ConnectionRecoveryCommand.Cancel ->
                        if (running?.generation == command.generation && !stopCurrent()) {
                            gate.close()
                            commands.close()
                            break
                        }
                }
            }
        } finally {
            gate.close()
            commands.close()
            // Runs under NonCancellable, so the running job is still stopped when the consumer
            // itself is cancelled.
            withContext(NonCancellable) { stopCompletion.complete(stopCurrent()) }
        }
    }

    init {
        // Fallback for a consumer that was cancelled before its body ran: stopped becomes true
        // only if no job exists.
        consumer.invokeOnCompletion {
            gate.close()
            commands.close()
            stopCompletion.complete(running == null)
        }
        if (!scope.isActive) close()
    }

    // Stop is tried only once per running recovery; a failed stop leaves it in place.
    private suspend fun stopCurrent(): Boolean = withContext(NonCancellable) {
        // With nothing running, the result is true.
        val current = running ?: return@withContext true
        // A second attempt on the same job returns false without calling stop again.
        if (current.stopAttempted) return@withContext false
        // The job is cancelled and awaited before `stop` is called, so the recovery is finished
        // when stop runs.
        current.job.cancelAndJoin()
        current.stopAttempted = true
        val stopped = try {
            stop(current.generation)
        } catch (e: Exception) {
            false
        }
        if (stopped) running = null
        stopped
    }

    /**
     * Only refuses new commands. The consumer drains the queue and then stops the current job in
     * its finally block.
     */
    override fun close() {
        gate.close()
        commands.close()
    }

    private class Running(val generation: Long, val job: Job, var stopAttempted: Boolean = false)
}
