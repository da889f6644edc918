/*
 * Collects protocolPolicy.state, passing each value to a ViewModelActionHandler built with
 * viewModel and 1.
 */
package app.session2

class ReferralLoadCoroutine(private val viewModel: VpnViewModel) {
    suspend fun run() {
        viewModel.dependencies.protocolPolicy.state.collect(ViewModelActionHandler(viewModel, 1))
    }
}
