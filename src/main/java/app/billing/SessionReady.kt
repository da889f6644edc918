/*
 * Carries a DirectCheckoutSession as one kind of CheckoutResult.
 */
package app.billing

import app.model.DirectCheckoutSession

internal data class SessionReady(
    val session: DirectCheckoutSession,
) : CheckoutResult
