/*
 * Retries pending disconnects that carry code N3 and belong to the current account identity,
 * waiting 30 seconds before the first round and between rounds. The loop returns once nothing
 * matches, so cancellation or an empty match list ends it. Matching keys are handled only while
 * online and the failure classifier confirms after its delay.
 */
package app.session2

import app.bootstrap.AuthConfig
import app.bootstrap.ConnectivityStatus
import app.network.dto.ErrorUtils
import kotlinx.coroutines.delay

internal class RetryPendingJob(
    private val viewModel: VpnViewModel
) {
    suspend fun run() {
        delay(30_000L)
        while (true) {
            // The snapshot is taken again each round, so entries stop matching after the identity
            // changes.
            val current = viewModel.accountRepository.requestSnapshot()
            val eligible = viewModel.pendingDisconnects
                .filter { (_, pending) ->
                    pending.code == AuthConfig.N3 &&
                        ErrorUtils.isSameIdentity(pending.session, current)
                }
                .keys
                .toList()
            if (eligible.isEmpty()) return

            with(viewModel.dependencies) {
                if (networkState.value == ConnectivityStatus.ONLINE &&
                    networkFailureClassifier?.checkAfterDelay() == true
                ) {
                    viewModel.handleActions(eligible)
                }
            }
            delay(30_000L)
        }
    }
}
