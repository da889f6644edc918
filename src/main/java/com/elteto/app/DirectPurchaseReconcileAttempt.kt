/*
 * Runs one reconciliation pass for a persisted purchase attempt as a coroutine-scope block. FULL
 * mode asks the view model to reconcile checkout, and every other mode does a single refresh. A
 * paid result confirms the attempt, and a processing result ends the check with the mode's end
 * notice.
 */
package com.elteto.app

import kotlinx.coroutines.CoroutineScope

private class DirectPurchaseReconcileAttempt(
    private val mode: DirectReconcileMode,
    private val viewModel: DirectPurchaseFlowViewModel,
    private val persisted: PersistedDirectPurchaseAttempt,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Every mode other than FULL takes the refresh branch, so any new mode gets that
        // behaviour.
        val reconciliation = if (mode == DirectReconcileMode.FULL) {
            viewModel.reconcileCheckout()
        } else {
            viewModel.refreshOnceOrProcessing()
        }
        // Stop when the attempt no longer matches the current authority.
        if (viewModel.rejectChangedAuthority(persisted)) return
        // The authority check runs before the result is acted on, so a paid result for an attempt
        // that was rejected is never confirmed.
        when (reconciliation) {
            is DirectCheckoutReconciliation.PaidConfirmed -> viewModel.confirmPaid(persisted)
            DirectCheckoutReconciliation.Processing -> viewModel.endCheckWithoutConfirmation(
                persisted,
                mode.endNotice,
            )
        }
    }
}
