/*
 * Guards one recovery run: requireCurrent throws CancellationException once the supplied currency
 * check or any added commit condition fails. restrictCommit chains the new condition after earlier
 * ones. When a restrictCurrent hook exists, it offers the chained condition to that hook first and
 * throws without storing it on rejection.
 */
package com.elteto.core.vpn.api

import java.util.concurrent.CancellationException

class ConnectionRecoveryExecution internal constructor(
    val generation: Long,
    private val isCurrent: () -> Boolean,
    private val restrictCurrent: ((() -> Boolean) -> Boolean)?,
) {
    @Volatile
    private var commitCondition: () -> Boolean = { true }

    init {
        require(generation > 0L)
    }

    constructor(generation: Long, isCurrent: () -> Boolean) : this(
        generation = generation,
        isCurrent = isCurrent,
        restrictCurrent = null,
    )

    fun requireCurrent() {
        if (!isCurrent() || !commitCondition()) {
            throw CancellationException("Connection recovery request is no longer current.")
        }
    }

    @Synchronized
    fun restrictCommit(condition: () -> Boolean) {
        val previous = commitCondition
        val next = { previous() && condition() }
        // The public constructor leaves no hook, so the condition is simply stored.
        if (restrictCurrent?.invoke(next) == false) {
            throw CancellationException("Connection recovery request is no longer current.")
        }
        commitCondition = next
    }
}
