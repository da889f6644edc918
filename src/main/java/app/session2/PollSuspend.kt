/*
 * Suspends until the VPN view model's ensureProfileLoaded call returns.
 */
package app.session2

internal class PollSuspend(private val viewModel: VpnViewModel) {
    suspend fun run() {
        viewModel.ensureProfileLoaded()
    }
}
