/*
 * Requests a direct checkout session and maps the readiness result onto the directCheckout part of
 * the shared state flow. A ready session marks checkout as opened and posts a browser event
 * carrying the session URL. Unavailable and stopped results update loading flags in place, and
 * every other outcome goes through stop with a matching error code.
 */
package app.session2

import app.session2.AuthResultHandler
import app.subscription.ReadinessCheckResult
import app.subscription.SessionReady

internal suspend fun AuthResultHandler.ensureDirectSession() {
    when (val r = container.billing.sessionRepository.createDirectSession()) {
        is SessionReady -> {
            val checkoutUrl = r.session.url
            // Set before the state emission that carries the browser event.
            checkoutOpened = true
            stateFlow.value = stateFlow.value.copy(
                directCheckout = stateFlow.value.directCheckout.copy(
                    isLoading = false,
                    stage = CheckoutErrorCode.PROCESSING,
                    browserEvent = DirectCheckoutBrowserEvent(checkoutUrl)
                )
            )
        }

        ReadinessCheckResult.NotReady,
        ReadinessCheckResult.Verify -> {
            stop(CheckoutErrorCode.VERIFY_ACCOUNT)
        }

        // Besides clearing both loading flags, this marks the portal unavailable.
        ReadinessCheckResult.Unavailable -> {
            stateFlow.value = stateFlow.value.copy(
                directCheckout = stateFlow.value.directCheckout.copy(
                    isPortalLoading = false,
                    isLoading = false,
                    isPortalAvailable = false,
                    stage = CheckoutErrorCode.PORTAL_UNAVAILABLE
                )
            )
        }

        // Only the loading flags change; stage and any browser event keep their current values.
        ReadinessCheckResult.Stopped -> {
            stateFlow.value = stateFlow.value.copy(
                directCheckout = stateFlow.value.directCheckout.copy(
                    isPortalLoading = false,
                    isLoading = false
                )
            )
        }

        ReadinessCheckResult.Invalid -> {
            stop(CheckoutErrorCode.INVALID_SESSION)
        }

        ReadinessCheckResult.TemporarilyUnavailable,
        ReadinessCheckResult.Retry -> {
            stop(CheckoutErrorCode.TEMPORARILY_UNAVAILABLE)
        }
    }
}
