/*
 * Handles a server pick by clearing the selected server and returning the screen to HOME. It then
 * sets the session to a connection request for that id.
 */
package app.session2

import androidx.compose.runtime.MutableState

class ServerSelectHandler(
  private val mode: Int,
  private val viewModel: AppContainer,
  private val selectedServer: MutableState<ServerScreen?>,
  private val screen: MutableState<AccountState2>,
  private val session: MutableState<VpnSession?>,
) : (String) -> Unit {
  override fun invoke(serverId: String) {
    // Every mode value, including unexpected ones, takes identical steps.
    when (mode) {
      0 -> {
        selectedServer.value = null
        screen.value = AccountState2.HOME
        // The API check state is read at click time and stored in the request.
        session.value = RecentServerConnectionRequest(serverId, viewModel.networkMonitor.apiCheck.stateFlow.value)
      }
      1 -> {
        selectedServer.value = null
        screen.value = AccountState2.HOME
        session.value = RecentServerConnectionRequest(serverId, viewModel.networkMonitor.apiCheck.stateFlow.value)
      }
      else -> {
        selectedServer.value = null
        screen.value = AccountState2.HOME
        session.value = RecentServerConnectionRequest(serverId, viewModel.networkMonitor.apiCheck.stateFlow.value)
      }
    }
  }
}
