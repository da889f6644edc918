/*
 * Immutable state for a direct purchase flow: the stage, the persisted attempt and checkout
 * details. Every field has a default, so the no-argument instance is the idle, empty state.
 */
package com.elteto.app

internal data class DirectPurchaseUiState(
    val stage: DirectPurchaseStage = DirectPurchaseStage.IDLE,
    val attempt: PersistedDirectPurchaseAttempt? = null,
    val entrySource: DirectConversionEntrySource? = null,
    val browserEvent: DirectCheckoutBrowserEvent? = null,
    val successDestination: DirectPremiumSuccessDestination? = null,
    val returnServerId: String? = null,
    val requiresManualReconnect: Boolean = false,
    val notice: DirectCheckoutNotice? = null,
    val checkoutHidden: Boolean = false,
    val fallbackCheckoutUrl: String? = null,
)
