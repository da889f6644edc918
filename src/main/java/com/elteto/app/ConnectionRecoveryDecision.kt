/*
 * Asks the session coordinator to recover a connection for the command's reason, and turns its
 * three-way result into a boolean: true when a recovery started, false to stop.
 */
package com.elteto.app

import com.elteto.core.vpn.api.ConnectionRecoveryCommand
import com.elteto.core.vpn.api.ConnectionRecoveryExecution

internal class ConnectionRecoveryDecision(private val container: AppContainer) : suspend (ConnectionRecoveryCommand.Recover, ConnectionRecoveryExecution, () -> Unit) -> Boolean {
    override suspend fun invoke(
        command: ConnectionRecoveryCommand.Recover,
        execution: ConnectionRecoveryExecution,
        markFailed: () -> Unit,
    ): Boolean {
        // markFailed is handed on to the coordinator; this class never calls it itself.
        return when (container.connectionSessionCoordinator.recoverConnection(execution, markFailed, command.reason)) {
            BackgroundRecoveryResult.AUTOMATIC_STARTED, BackgroundRecoveryResult.LEGACY_STARTED -> true
            BackgroundRecoveryResult.STOP -> false
        }
    }
}
