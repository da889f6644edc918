/*
 * Holds three UI flags for traffic exhaustion: show the banner, show the upgrade prompt, and mark
 * the prompt as pending.
 */
package com.elteto.app

data class TrafficExhaustionPresentation(
    val showBanner: Boolean,
    val showUpgradePrompt: Boolean,
    val shouldMarkPendingUpgradePrompt: Boolean
)
