/*
 * Prepares a VPN config and hands it with the retry event to the owner, undoing pending debounce
 * state when either step throws.
 */
package app.session2

import app.vpn.config.RetryEvent
import app.vpn.config.TaggedRetryEvent
import app.vpn.config.VpnConfig
import kotlin.coroutines.cancellation.CancellationException

internal class RetryExecutor(
    private val job: VpnConfig,
    private val owner: ScopedConnectionHolder,
    private val event: RetryEvent,
) {
    suspend fun run() {
        try {
            job.prepare()
            owner.stateFlow(event, job)
        } catch (error: Exception) {
            if (owner.debouncer.isPending((event as TaggedRetryEvent).tag)) {
                owner.debouncer.clear()
                owner.channel.value = null
            }
            // Cleanup runs first; cancellation is then rethrown while other errors are swallowed.
            if (error is CancellationException) throw error
        }
    }
}
