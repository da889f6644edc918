/*
 * Holds one immutable snapshot of direct-checkout screen state, and every field has a default, so
 * a no-argument instance has checkout and portal disabled and no plans.
 */
package com.elteto.app

import com.elteto.core.model.DirectCheckoutPlan

/**
 * As a data class, it is changed through copy() with named fields.
 */
internal data class DirectCheckoutUiState(
    val checkoutEnabled: Boolean = false,
    val portalEnabled: Boolean = false,
    val plans: List<DirectCheckoutPlan> = emptyList(),
    val isLoading: Boolean = false,
    val isSubmitting: Boolean = false,
    val isReconciling: Boolean = false,
    val hasPendingAttempt: Boolean = false,
    val notice: DirectCheckoutNotice? = null,
    val browserEvent: DirectCheckoutBrowserEvent? = null,
    val cardRenewalFailed: Boolean = false,
    val vpnConnected: Boolean = false,
    val fallbackCheckoutUrl: String? = null,
)
