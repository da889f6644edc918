/*
 * Lists six error categories as plain constants, with no data.
 */
package com.elteto.app

internal enum class DirectConversionErrorCategory {
    NETWORK,
    AUTHENTICATION,
    PLAN_CHANGED,
    PAYMENT_OVERLAP,
    INVALID_SESSION,
    UNAVAILABLE,
}
