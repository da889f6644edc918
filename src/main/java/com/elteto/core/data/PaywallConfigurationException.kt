/*
 * IllegalStateException subtype carrying a fixed message that the RevenueCat Android API key is
 * not configured.
 */
package com.elteto.core.data

class PaywallConfigurationException : IllegalStateException(
    "RevenueCat Android API key is not configured."
)
