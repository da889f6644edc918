/*
 * Switches the onboarding paywall flag off through the nested application context.
 */
package app.session2

internal class CheckAvailabilityCoroutine(
    private val viewModel: TunnelController
) {
    suspend fun run() {
        viewModel.appContext.appContext.setOnboardingPaywall(false)
    }
}
