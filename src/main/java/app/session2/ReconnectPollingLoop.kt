/*
 * Fetches status once and, when repeat is set, fetches it again after each delay in
 * RETRY_DELAYS_MS. It switches to a single snapshot fetch as soon as the account is lifetime or
 * the delays run out.
 */
package app.session2

import kotlinx.coroutines.delay

class ReconnectPollingLoop(
    private val poller: ProbeController,
    private val repeat: Boolean,
) {
    suspend fun poll() {
        poller.fetchStatus()
        if (!repeat) return
        for (delay: Long in ProbeController.RETRY_DELAYS_MS) {
            val account: Snapshot? = poller.state.value.account
            if (account != null && account.isLifetime) {
                poller.fetchSnapshot()
                return
            }
            delay(delay)
            poller.fetchStatus()
        }
        poller.fetchSnapshot()
    }
}
