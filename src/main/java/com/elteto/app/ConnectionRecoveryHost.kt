/*
 * Chains recovery owners so each waits on the one before it. bind, serialized by the instance
 * lock, closes the current owner and captures the old barrier. It builds an owner whose recover
 * and stop steps first await that barrier. It then swaps in a barrier that resolves only after the
 * old barrier and the new owner's stop.
 */
package com.elteto.app

import com.elteto.core.vpn.api.ConnectionRecoveryCommand
import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Hands out one recovery owner at a time. Binding a new owner closes the current one, and the new
 * owner neither recovers nor stops until the previous owner's barrier reports that it has stopped.
 */
internal class ConnectionRecoveryHost(
    private val scope: CoroutineScope,
    private val recover: suspend (ConnectionRecoveryCommand.Recover, ConnectionRecoveryExecution, () -> Unit) -> Boolean,
    private val stop: suspend (Long) -> Boolean,
) {
    private var barrier: Deferred<Boolean>? = null
    private var current: ConnectionRecoveryOwner? = null

    @Synchronized
    fun bind(): ConnectionRecoveryOwner {
        current?.close()
        val previous = barrier
        // Records which generation this owner actually entered recovery for, so stop only calls
        // the real stop for that generation.
        var enteredGeneration: Long? = null
        lateinit var owner: ConnectionRecoveryOwner
        owner = ConnectionRecoveryOwner(
            scope = scope,
            recover = recover@ { command, execution ->
                if (previous != null && !previous.await()) {
                    throw CancellationException("Previous recovery did not stop")
                }
                execution.requireCurrent()
                enteredGeneration = command.generation
                if (!recover(command, execution) { owner.gate.accept(ConnectionRecoveryCommand.Cancel(command.generation)) }) {
                    throw CancellationException("Recovery declined")
                }
            },
            stop = stop@ { generation ->
                if (previous != null && !previous.await()) return@stop false
                // Nothing to stop here: for example, with generation 3 entered, stop(2) returns
                // true without calling stop.
                if (enteredGeneration != generation) return@stop true
                stop(generation).also { stopped -> if (stopped) enteredGeneration = null }
            },
        )
        // UNDISPATCHED runs up to the first await at once, and NonCancellable keeps the chain
        // waiting even if the scope is cancelled.
        barrier = scope.async(start = CoroutineStart.UNDISPATCHED) {
            withContext(NonCancellable) {
                val proceed = try {
                    previous == null || previous.await()
                } catch (e: Exception) {
                    false
                }
                val stopped = owner.stopped.await()
                // One false makes every later barrier false, so later owners' recover throws and
                // their stop returns false.
                proceed && stopped
            }
        }
        current = owner
        return owner
    }
}
