/*
 * Serialises recovery commands to a receiver so that at most one Recover is current at a time, and
 * Recover generations strictly increase. A new Recover first cancels the current one; Cancel
 * applies only to the current generation. Conditions added through restrictCurrent are checked by
 * isCurrent, which withdraws the request when they fail. If availability is lost or sending a
 * Cancel fails, the gate closes for good and cancels what was outstanding.
 */
package com.elteto.core.vpn.api

class ConnectionRecoveryRequestGate @JvmOverloads constructor(
    private val isAvailable: () -> Boolean = { true },
    private val receive: (ConnectionRecoveryCommand) -> Boolean,
) {
    private var current: ConnectionRecoveryCommand.Recover? = null
    private var currentCondition: (() -> Boolean)? = null
    // Counts refused or cancelled requests too: after generation 7, a Recover for 7 with another
    // reason, or for 6, is refused.
    private var lastGeneration = 0L
    private var closed = false

    @Synchronized
    fun accept(command: ConnectionRecoveryCommand): Boolean {
        if (!ensureAvailable()) return false
        val decodable = command.generation > 0L &&
            (command !is ConnectionRecoveryCommand.Recover ||
                command.reason in listOf(
                    ConnectionRecoveryProtocol.REASON_ALWAYS_ON,
                    ConnectionRecoveryProtocol.REASON_STICKY_RESTART,
                ))
        if (!decodable) return false
        when (command) {
            is ConnectionRecoveryCommand.Recover -> {
                // An identical repeat is not re-sent; it only reports whether it is still current.
                if (command == current) return isCurrent(command.generation)
                if (command.generation <= lastGeneration) return false
                lastGeneration = command.generation
                val cancelled = current
                current = null
                currentCondition = null
                if (cancelled != null && !dispatch(ConnectionRecoveryCommand.Cancel(cancelled.generation))) {
                    revokeAll()
                    return false
                }
                // receive runs under this reentrant lock and may call back into accept, so state
                // is re-checked after each dispatch.
                if (!ensureAvailable() || lastGeneration != command.generation) return false
                current = command
                if (!dispatch(command)) {
                    // A false result from receive drops the request but leaves the gate open; only
                    // an exception closes it.
                    if (current == command) current = null
                    return false
                }
                if (!ensureAvailable() || current != command) return false
            }
            is ConnectionRecoveryCommand.Cancel -> {
                if (current?.generation != command.generation) return false
                current = null
                currentCondition = null
                if (!dispatch(command)) {
                    revokeAll()
                    return false
                }
            }
        }
        return true
    }

    @Synchronized
    fun isCurrent(generation: Long): Boolean {
        if (!ensureAvailable() || current?.generation != generation) return false
        val admitted = try {
            currentCondition?.invoke() ?: true
        } catch (_: RuntimeException) {
            false
        }
        // A failing or throwing condition withdraws the request and sends Cancel to the receiver.
        if (!admitted) accept(ConnectionRecoveryCommand.Cancel(generation))
        return admitted
    }

    @Synchronized
    fun restrictCurrent(generation: Long, condition: () -> Boolean): Boolean {
        if (!isCurrent(generation)) return false
        val previous = currentCondition
        currentCondition = { (previous?.invoke() ?: true) && condition() }
        return true
    }

    @Synchronized
    fun close() {
        revokeAll()
    }

    private fun ensureAvailable(): Boolean {
        if (closed) return false
        val available = try {
            isAvailable()
        } catch (_: RuntimeException) {
            false
        }
        if (!available) revokeAll()
        return !closed && available
    }

    private fun revokeAll(ambiguous: ConnectionRecoveryCommand.Recover? = null) {
        if (closed && ambiguous == null) return
        val cancelled = current
        closed = true
        current = null
        currentCondition = null
        // A Recover whose dispatch threw may or may not have taken effect, so it is cancelled as
        // well; equal generations are sent once and receiver exceptions are ignored.
        listOfNotNull(cancelled?.generation, ambiguous?.generation)
            .distinct()
            .forEach {
                try {
                    receive(ConnectionRecoveryCommand.Cancel(it))
                } catch (_: RuntimeException) {
                }
            }
    }

    private fun dispatch(command: ConnectionRecoveryCommand): Boolean = try {
        receive(command)
    } catch (_: RuntimeException) {
        revokeAll(command as? ConnectionRecoveryCommand.Recover)
        false
    }
}
