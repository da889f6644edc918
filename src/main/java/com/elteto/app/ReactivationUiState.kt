/*
 * Immutable reactivation UI state: it starts IDLE with no offer, error or reward, and derives from
 * its stage whether the commercial flow counts as active.
 */
package com.elteto.app

import com.elteto.core.model.GrowthReactivationOffer

internal data class ReactivationUiState(
    val stage: ReactivationStage = ReactivationStage.IDLE,
    val offerId: String? = null,
    val entrySource: ReactivationEntrySource? = null,
    val offer: GrowthReactivationOffer? = null,
    val isPresented: Boolean = false,
    val authority: ReactivationAuthority? = null,
    val errorCategory: ReactivationErrorCategory? = null,
    val grantedRewardBytes: Long? = null,
    val trafficRemainingBytes: Long? = null,
    val autoConnectRequested: Boolean = false,
    val restoredContext: Boolean = false,
    val retryAction: ReactivationRetryAction = ReactivationRetryAction.RESOLVE
) {
    /**
     * RESOLVING and CLAIMING are active even when hidden; the result stages below count only while
     * isPresented, e.g. OFFER_READY with isPresented false gives false.
     */
    val isCommercialFlowActive: Boolean
        get() = when (stage) {
            ReactivationStage.RESOLVING,
            ReactivationStage.CLAIMING -> true

            ReactivationStage.AUTHENTICATION_REQUIRED,
            ReactivationStage.OFFER_READY,
            ReactivationStage.CLAIMED,
            ReactivationStage.UNAVAILABLE,
            ReactivationStage.RECOVERABLE_ERROR -> isPresented

            // The when has no else, so a new stage must be mapped here before it compiles.
            ReactivationStage.IDLE -> false
        }
}
