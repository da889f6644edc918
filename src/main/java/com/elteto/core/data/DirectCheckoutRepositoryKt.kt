/*
 * Translates failures from checkout and portal calls into result values a caller can branch on.
 * Only BackendApiException is inspected, by HTTP status and, for 409, also by its code; any other
 * throwable counts as retryable. Checkout retry outcomes carry the original attempt back, keeping
 * its idempotency key.
 */
@file:JvmName("DirectCheckoutRepositoryKt")

package com.elteto.core.data

import com.elteto.core.network.BackendApiException

internal fun mapCheckoutFailure(
    throwable: Throwable,
    attempt: DirectCheckoutAttempt
): DirectCheckoutResult {
    val failure = throwable as? BackendApiException
        ?: return DirectCheckoutResult.Retryable(attempt)
    return when {
        failure.statusCode == 401 -> DirectCheckoutResult.AuthenticationRequired
        failure.statusCode == 403 -> DirectCheckoutResult.VerifyAccount
        failure.statusCode == 501 -> DirectCheckoutResult.HideCheckout
        failure.statusCode == 400 -> DirectCheckoutResult.RefreshPlans
        failure.statusCode == 502 || failure.statusCode == 503 -> DirectCheckoutResult.Retryable(attempt)
        // A 409 is split by its code, and a 409 with an unlisted code falls through to Failed.
        failure.statusCode == 409 && failure.code == "STRIPE_SUBSCRIPTION_EXISTS" ->
            DirectCheckoutResult.OpenPortal
        failure.statusCode == 409 && failure.code == "STRIPE_PAYMENT_TYPE_OVERLAP" ->
            DirectCheckoutResult.PaymentOverlap
        // Checkout already in progress is retryable, with the extra flag set to true.
        failure.statusCode == 409 && failure.code == "STRIPE_CHECKOUT_IN_PROGRESS" ->
            DirectCheckoutResult.Retryable(attempt, true)
        failure.statusCode == 409 && failure.code in setOf(
            "STRIPE_PAYMENT_RETRY_MISMATCH",
            "STRIPE_PAYMENT_ALREADY_FINALIZED",
            "STRIPE_CHECKOUT_STATE_ERROR"
        ) -> DirectCheckoutResult.RefreshEntitlements
        else -> DirectCheckoutResult.Failed
    }
}

/**
 * Follows the same scheme as mapCheckoutFailure, but 404 maps to NotAvailable and Retryable
 * carries no attempt.
 */
internal fun mapPortalFailure(throwable: Throwable): DirectPortalResult {
    val failure = throwable as? BackendApiException
        ?: return DirectPortalResult.Retryable
    return when {
        failure.statusCode == 401 -> DirectPortalResult.AuthenticationRequired
        failure.statusCode == 403 -> DirectPortalResult.VerifyAccount
        failure.statusCode == 404 -> DirectPortalResult.NotAvailable
        failure.statusCode == 501 -> DirectPortalResult.HidePortal
        failure.statusCode == 502 || failure.statusCode == 503 -> DirectPortalResult.Retryable
        else -> DirectPortalResult.Failed
    }
}
