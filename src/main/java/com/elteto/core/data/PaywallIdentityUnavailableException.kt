/*
 * IllegalStateException subtype carrying a fixed message that the backend user identity is not
 * ready for a paywall purchase.
 */
package com.elteto.core.data

class PaywallIdentityUnavailableException : IllegalStateException(
    "Backend user identity is not ready for paywall purchase."
)
