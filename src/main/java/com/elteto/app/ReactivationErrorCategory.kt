/*
 * Lists the six error categories a reactivation event can report.
 */
package com.elteto.app

enum class ReactivationErrorCategory {
    AUTHENTICATION_REQUIRED,
    OFFER_UNAVAILABLE,
    OFFER_EXPIRED,
    FORBIDDEN,
    PRECONDITION_CHANGED,
    NETWORK_OR_SERVER,
}
