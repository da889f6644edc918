/*
 * Reports true when the API check state is not Authenticated; otherwise waits for the
 * communication store to be ready.
 */
package app.session2

import app.model.Authenticated

class VpnActiveCheck(
  private val viewModel: AppContainer,
) {
  suspend fun run(): Boolean {
    val state = viewModel.networkMonitor.apiCheck.stateFlow.value
    return when (state) {
      !is Authenticated -> true
      else -> viewModel.communicationStore.awaitReady()
    }
  }
}
