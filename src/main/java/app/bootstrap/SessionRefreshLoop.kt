package app.bootstrap

import app.model.LoggedOutState
import kotlinx.coroutines.delay

class SessionRefreshLoop(private val controller: BootstrapViewModel) {
    suspend fun run() {
        // Relaunches the reconnect every 30 s while the controller stays in the retry state.
        while (true) {
            delay(30000L)
            // The state is checked only after each delay, so the loop ends at least 30 s after
            // retrying stops.
            if (controller.lastState != NetworkState.RETRYING) {
                break
            }
            // A reconnect still running is never duplicated.
            if (controller.reconnectJob?.isActive != true) {
                val noSession = controller.dependencies.sessionRepository.sessionState.value == LoggedOutState
                controller.launchReconnect(startGuestBootstrapWhenRemote = noSession)
            }
        }
    }
}
