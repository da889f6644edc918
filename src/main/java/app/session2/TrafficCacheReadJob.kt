/*
 * Reads the cached traffic state, then checks that the coroutine is still active and that the
 * account did not change while the read was suspended. The session snapshot taken beforehand is
 * compared with the repository's current snapshot. On a mismatch, CancellationException is thrown
 * instead of returning the loaded state.
 */
package app.session2

import app.network.dto.RequestSessionSnapshot
import app.account.isSameIdentity
import app.model.TrafficSyncState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class TrafficCacheReadJob(
    private val owner: VpnViewModel,
    private val session: RequestSessionSnapshot,
) {
    suspend operator fun invoke(): TrafficSyncState {
        val state = owner.dependencies.taskQueue.loadTrafficState()
        currentCoroutineContext().ensureActive()

        val currentIdentity = owner.accountRepository.currentSnapshot()
        if (!session.isSameIdentity(currentIdentity)) throw CancellationException(
            "Account session changed during traffic cache read",
        )

        return state
    }
}
