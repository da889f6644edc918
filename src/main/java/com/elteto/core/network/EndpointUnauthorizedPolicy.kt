/*
 * Unauthorized-handling choices an endpoint can declare, ranging from NONE through guest repair to
 * LOGOUT.
 */
package com.elteto.core.network

enum class EndpointUnauthorizedPolicy {
    NONE,
    GUEST_REPAIR,
    GUEST_REPAIR_OR_LOGOUT,
    LOGOUT,
}
