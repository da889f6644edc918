/*
 * Sends funnel events to the backend without blocking the caller, and only while a session exists.
 * Each event is offered to the optional outbox first; if the outbox does not accept it, a
 * coroutine on the injected scope posts it directly with the install id and consent flag.
 */
package com.elteto.core.data

import com.elteto.core.model.FunnelEvent
import com.elteto.core.network.ClientAnalyticsInstallId
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toRequestDto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ApiFunnelEventReporter(
    private val apiService: EltetoApiService,
    private val scope: CoroutineScope,
    private val hasSession: () -> Boolean,
    private val onFailure: (Throwable) -> Unit = {},
    private val boostEventOutbox: BoostEventOutbox? = null
) : FunnelEventReporter {
    override fun report(event: FunnelEvent) {
        reportForSession(event, session = null)
    }

    override fun reportForSession(event: FunnelEvent, session: RequestSessionSnapshot?) {
        if (!hasSession()) return
        // A true result means the outbox took the event, so no direct post is launched.
        if (boostEventOutbox?.enqueueActivity(event, session) == true) return

        scope.launch {
            try {
                apiService.reportClientActivity(
                    event.toRequestDto(
                        ClientAnalyticsInstallId.activityInstallId(),
                        ClientAnalyticsInstallId.activityAnalyticsConsent()
                    )
                )
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of being
                // reported as a failure.
                throw e
            } catch (e: Throwable) {
                onFailure(e)
            }
        }
    }
}
