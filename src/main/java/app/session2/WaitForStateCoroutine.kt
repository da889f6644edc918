/*
 * Suspends until vpnStateFlow emits a state that CallPredicate accepts, then always returns true.
 */
package app.session2

import kotlinx.coroutines.flow.first

internal class WaitForStateCoroutine(
    private val viewModel: TunnelController
) {
    suspend fun run(): Boolean {
        viewModel.appContext.appPreferences.vpnStateFlow.first(CallPredicate())
        return true
    }
}
