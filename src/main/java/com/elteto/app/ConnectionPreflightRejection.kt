/*
 * Four codes for rejecting a connection before it is attempted.
 */
package com.elteto.app

enum class ConnectionPreflightRejection {
    REFRESH_FAILED,
    TARGET_UNAVAILABLE,
    ACCESS_DENIED,
    TRAFFIC_EXHAUSTED,
}
