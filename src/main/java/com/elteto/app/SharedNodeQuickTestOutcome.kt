/*
 * Enumerates the possible per-node results of a shared-node quick test.
 */
package com.elteto.app

enum class SharedNodeQuickTestOutcome {
    VERIFIED,
    HTTPS_FAILED,
    TUNNEL_FAILED,
    UNVERIFIED,
    UNAVAILABLE,
}
