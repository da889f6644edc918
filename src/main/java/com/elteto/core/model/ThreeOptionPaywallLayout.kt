/*
 * Plain value holder for a three-option paywall's package ids and display flags.
 */
package com.elteto.core.model

data class ThreeOptionPaywallLayout(
    val primaryPackageId: String?,
    val foldedPackageIds: List<String>,
    val showAdButton: Boolean,
    val trialToggleDefault: Boolean,
)
