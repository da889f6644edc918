/*
 * Carries four boolean flags on client boost eligibility; backend rejection defaults false.
 */
package com.elteto.core.model

data class BoostClientGate(
    val capabilityDeclared: Boolean,
    val adsSupported: Boolean,
    val adConsentAllowed: Boolean,
    val rejectedByBackend: Boolean = false,
)
