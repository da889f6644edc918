/*
 * Holds the analytics and crash-report consent choices and the consentPromptRegion flag.
 */
package com.elteto.app

data class TelemetryConsentState(
    val analyticsEnabled: Boolean,
    val crashReportsEnabled: Boolean,
    val consentPromptRegion: Boolean,
)
