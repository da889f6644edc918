/*
 * Holds the promo screen's state as one immutable value, with the active promo and pending summary
 * read straight from the fetched status.
 */
package com.elteto.app

import com.elteto.core.model.PromoActiveState
import com.elteto.core.model.PromoPendingSummary
import com.elteto.core.model.PromoStatus

data class PromoUiState(
    val status: PromoStatus? = null,
    val code: String = "",
    val isLoadingStatus: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val successState: PromoRedeemSuccessState? = null,
    val submittingInputMethod: PromoRedeemInputMethod? = null,
    val cooldownSecondsRemaining: Int = 0
) {
    val activePromo: PromoActiveState?
        get() = status?.activePromo
    val pendingSummary: PromoPendingSummary?
        get() = status?.pendingSummary

    /**
     * True only while a submit is in flight and it came from a scan, so a typed-code submit leaves
     * this false.
     */
    val isSubmittingScannedCode: Boolean
        get() = isSubmitting && submittingInputMethod == PromoRedeemInputMethod.SCAN
}
