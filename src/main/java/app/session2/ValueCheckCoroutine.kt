/*
 * Turns appPreferences into payment flow parameters, passes them to X6.Y_2.k, and returns the
 * result cast to Boolean.
 */
package app.session2

import app.update.PurchaseViewModelFactory

suspend fun AppContainer.valueCheckCoroutine(): Boolean {
    val extracted = PurchaseViewModelFactory.toPaymentFlowParams(appPreferences)
    val collected = X6.Y_2.k(extracted)
    return collected as Boolean
}
