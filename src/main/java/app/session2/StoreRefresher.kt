/*
 * Passes a null session result to the controller, then updates its onboarding state.
 */
package app.session2

class StoreRefresher(
    private val store: TunnelController,
) {
    suspend fun refresh() {
        val result = null
        store.processSessionResult(result)
        TunnelController.updateOnboardingState(store)
    }
}
