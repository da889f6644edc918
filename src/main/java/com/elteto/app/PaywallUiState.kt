/*
 * Holds one immutable snapshot of the paywall screen. Its defaults start in a loading state with a
 * ready configuration. It derives the selected package, whether the screen can be dismissed, and
 * whether to show the fatal state.
 */
package com.elteto.app

import com.elteto.core.model.Monetization
import com.elteto.core.model.PaywallPackage
import com.elteto.core.model.StorefrontConfigurationState

internal data class PaywallUiState(
    val context: PaywallContext,
    val entryMode: PaywallEntryMode,
    val configurationState: StorefrontConfigurationState = StorefrontConfigurationState.READY,
    val packages: List<PaywallPackage> = emptyList(),
    val selectedPackageId: String? = null,
    val isLoading: Boolean = true,
    val isWorking: Boolean = false,
    val workingMessage: String? = null,
    val errorKind: PaywallErrorKind? = null,
    val errorDetail: String? = null,
    val noticeKind: PaywallNoticeKind? = null,
    val successKind: PaywallSuccessKind? = null,
    val hasPremiumAccess: Boolean = false,
    val monetization: Monetization? = null,
    val boostAdVisible: Boolean = false,
    val purchaseChannelBlocked: Boolean = false,
    val showAllPlans: Boolean = false,
) {
    /**
     * Looks the selected id up in the current package list, so a null or stale id yields null.
     */
    val selectedPackage: PaywallPackage?
        get() = packages.firstOrNull { it.identifier == selectedPackageId }

    val canDismiss: Boolean
        get() = !isWorking

    /**
     * While loading, an empty package list is not treated as fatal.
     */
    val showFatalState: Boolean
        get() = purchaseChannelBlocked ||
            configurationState == StorefrontConfigurationState.MISSING_API_KEY ||
            (!isLoading && packages.isEmpty())
}
