/*
 * Carries a nullable principal plus the enabled, ads and foreground-initialized flags together.
 */
package com.elteto.app

internal data class BoostRefreshReadiness(
    val principal: String?,
    val enabled: Boolean,
    val adsEnabled: Boolean = false,
    val foregroundInitialized: Boolean = true,
)
