/*
 * Reconcile modes, each carrying the notice to show when reconciling ends.
 */
package com.elteto.app

internal enum class DirectReconcileMode(
    val endNotice: DirectCheckoutNotice,
) {
    FULL(DirectCheckoutNotice.PROCESSING),
    RETURN(DirectCheckoutNotice.CHECKOUT_NOT_COMPLETED),
    CHECK(DirectCheckoutNotice.PROCESSING),
}
