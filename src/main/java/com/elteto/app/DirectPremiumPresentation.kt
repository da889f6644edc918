/*
 * Holds the paywall context, success destination and recovery-option flags for one entry source.
 */
package com.elteto.app

internal data class DirectPremiumPresentation(
    val entrySource: DirectConversionEntrySource,
    val context: PaywallContext,
    val successDestination: DirectPremiumSuccessDestination,
    val showRewardedRecovery: Boolean,
    val showFreeSharedRecovery: Boolean,
)
