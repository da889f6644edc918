/*
 * Runs a block in the coroutine scope after checking that an optional recovery execution is still
 * current.
 */
package com.elteto.app

import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.runConnectionTask(
    execution: ConnectionRecoveryExecution?,
    block: suspend CoroutineScope.() -> Unit
) {
    execution?.requireCurrent()
    block()
}
