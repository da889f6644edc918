/*
 * Has the session coordinator stop background recovery for an execution, always passing false, and
 * returns its answer.
 */
package com.elteto.app

internal class ConnectionRecoveryStopAction(private val container: AppContainer) : suspend (Long) -> Boolean {
    override suspend fun invoke(execution: Long): Boolean =
        container.connectionSessionCoordinator.stopBackgroundRecovery(execution, false)
}
