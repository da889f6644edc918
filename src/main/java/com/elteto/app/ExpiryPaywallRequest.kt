/*
 * Holds one flag describing a request to show the expiry paywall.
 */
package com.elteto.app

data class ExpiryPaywallRequest(val firstExperience: Boolean)
