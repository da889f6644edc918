/*
 * Waits for the first tunnel error state that passes a check built from the timeout, and returns
 * it.
 */
package app.session2

import kotlinx.coroutines.flow.first

internal suspend fun delayedStatusUpdate(service: TunnelController, timeoutMillis: Long) =
    service.errorState.first(LongChangedCheck(timeoutMillis, null))
