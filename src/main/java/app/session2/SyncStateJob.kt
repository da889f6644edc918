/*
 * Updates the view model's state through a TrafficCacheReadJob over an account snapshot taken at
 * call time.
 */
package app.session2

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.SyncStateJob(
    owner: VpnViewModel
) {
    updateState(
        owner.state,
        TrafficCacheReadJob(owner, owner.accountRepository.snapshot(), null)
    )
}
