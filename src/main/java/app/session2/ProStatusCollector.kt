/*
 * Handles one premium-status value: resets the connection monitor and stores the flag in active2.
 * On false it also clears the session cache and marks the UI non-premium with plan PRO, then
 * reprocesses the session with null.
 */
package app.session2

class ProStatusCollector(
    private val viewModel: VpnViewModel,
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(active: Boolean) {
        val viewModel = viewModel
        viewModel.appContext.connectionMonitor?.reset()
        viewModel.active2 = active
        if (!active) {
            viewModel.appContext.sessionCache.clear()
            viewModel.uiState.value =
                viewModel.uiState.value.copy(premiumActive = false, selectedPlan = PlanTier.PRO)
        }
        viewModel.processSessionResult(null)
    }
}
