/*
 * Refreshes plans, then resumes a stored pending invoice only when one is saved and the current
 * account is missing or lacks active premium.
 */
package app.session2

suspend fun BillingViewModel.pendingInvoiceCoroutine() {
        refreshPlans()
        val pendingInvoiceId = preferences.sharedPreferences.getString("pending_invoice_id", null)
        if (pendingInvoiceId != null) {
            val currentAccount = (uiState.value as BillingState).account
            if (currentAccount?.premiumActive != true) {
                resumePendingInvoice()
            }
        }
}
