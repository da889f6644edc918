/*
 * Models each outcome of starting a direct checkout as a sealed set, so a when over it must handle
 * a ready session, a retry, or one of the fixed follow-up actions.
 */
package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutSession

sealed interface DirectCheckoutResult {
    data class SessionReady(val session: DirectCheckoutSession) : DirectCheckoutResult
    /**
     * Carries the attempt to repeat; checkoutInProgress defaults to false when not given.
     */
    data class Retryable(
        val attempt: DirectCheckoutAttempt,
        val checkoutInProgress: Boolean = false,
    ) : DirectCheckoutResult

    data object RefreshPlans : DirectCheckoutResult
    data object RefreshEntitlements : DirectCheckoutResult
    data object InvalidSession : DirectCheckoutResult
    data object VerifyAccount : DirectCheckoutResult
    data object OpenPortal : DirectCheckoutResult
    data object PaymentOverlap : DirectCheckoutResult
    data object Failed : DirectCheckoutResult
    data object HideCheckout : DirectCheckoutResult
    data object AuthenticationRequired : DirectCheckoutResult
}
