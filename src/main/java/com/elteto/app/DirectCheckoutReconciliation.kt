package com.elteto.app

import com.elteto.core.model.ProfileInfo

/** The outcome of a direct-checkout reconciliation. */
sealed interface DirectCheckoutReconciliation {
    /** Payment confirmed, with the refreshed profile. */
    data class PaidConfirmed(val profile: ProfileInfo) : DirectCheckoutReconciliation

    /** Checkout still processing. */
    data object Processing : DirectCheckoutReconciliation
}
