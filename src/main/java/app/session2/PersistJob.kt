/*
 * Saves the attempt as JSON to the view model's store, then routes checkout with that attempt and
 * screen.
 */
package app.session2

class PersistJob(private val viewModel: CheckoutViewModel, private val screen: CheckoutScreen, private val attempt: PersistedDirectPurchaseAttempt) {

        suspend fun run() {
            val store = viewModel.attemptStore
            store.save(CheckoutJson.toJson(this.attempt))
            viewModel.routeCheckout(this.attempt, this.screen)
        }
    }
