/*
 * After a one-minute wait, runs RestartBudgetReset for this session and profile through the
 * controller's stateMutator.
 */
package app.vpn

import kotlinx.coroutines.delay

internal class DelayedRestart(
    private val sessionId: Long,
    private val profileTag: String,
    private val runtime: DefaultVpnController,
) {
    suspend fun run() {
        delay(60_000L)
        runtime.stateMutator.run { RestartBudgetReset(sessionId, profileTag, runtime).run() }
    }
}
