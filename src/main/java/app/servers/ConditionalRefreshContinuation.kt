/*
 * Same as the collect variant: calls bringIntoView on the requester only when enabled is true.
 */
package app.servers

import androidx.compose.foundation.relocation.BringIntoViewRequester

internal suspend fun ConditionalRefreshContinuation(enabled: Boolean, collector: BringIntoViewRequester) {
    if (enabled) {
        collector.bringIntoView()
    }
}
