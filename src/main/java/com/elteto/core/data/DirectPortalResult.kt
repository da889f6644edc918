/*
 * Lists the outcomes of opening the direct portal; only SessionReady carries data, and unlike
 * checkout, Retryable here holds no attempt.
 */
package com.elteto.core.data

import com.elteto.core.model.DirectCheckoutSession

sealed interface DirectPortalResult {
    data class SessionReady(val session: DirectCheckoutSession) : DirectPortalResult
    data object Retryable : DirectPortalResult
    data object VerifyAccount : DirectPortalResult
    data object InvalidSession : DirectPortalResult
    data object NotAvailable : DirectPortalResult
    data object Failed : DirectPortalResult
    data object HidePortal : DirectPortalResult
    data object AuthenticationRequired : DirectPortalResult
}
