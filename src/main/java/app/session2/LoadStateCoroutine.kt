/*
 * Suspends until vpnStateFlow emits a state that StatusMatchCoroutine accepts, then returns that
 * state.
 */
package app.session2

import kotlinx.coroutines.flow.first

internal class LoadStateCoroutine(
    private val viewModel: TunnelController
) {
    suspend fun run(): TunnelState {
        return viewModel.appContext.appPreferences.vpnStateFlow.first(StatusMatchCoroutine())
    }
}
