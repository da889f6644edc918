/*
 * Flags the account's direct checkout as a failed device, keeping its notice as the issue only
 * when preserveRoute is set, then runs refreshStatus through harvest. accountState must be
 * non-null, or the !! throws.
 */
package app.session2

import app.proxy.nodes.ConnectConfig

class RoutingStateUpdateJob(
    private val state: ConnectConfig,
    private val preserveRoute: Boolean,
) {
    suspend fun run() {
        state.accountState.value = state.accountState.value.let {
            it!!.copy(
                directCheckout = it.directCheckout.copy(
                    failedDevice = true,
                    directCheckoutIssue = if (preserveRoute) it.directCheckout.notice else null,
                ),
            )
        }
        state.harvest({ ServerStatus(it) }) { state.refreshStatus() }
    }
}
