/*
 * Grants the first claim on each instance at most once, with calls synchronized.
 */
package com.elteto.app

internal class PekpikSplashLaunchGate {
    private var claimed = false

    @Synchronized
    fun claim(savedInstanceStatePresent: Boolean): Boolean {
        // Any call, even one refused because saved state is present, sets claimed, so every later
        // claim returns false.
        val firstClaim = !claimed && !savedInstanceStatePresent
        claimed = true
        return firstClaim
    }
}
