/*
 * Processes a null session result first, then updates the onboarding state.
 */
package app.session2

private suspend fun SessionViewModel.stateInit() {
    processSessionResult(null)

    updateOnboardingState()
}
