/*
 * Runs the container's preferences-holder probe once and records the result in the caller's
 * Compose states: success sets connected and reachable, and failure only sets the status to
 * Unreachable.
 */
package app.session2

import androidx.compose.runtime.MutableState

/** Probes connectivity and records the result in the given states. */
internal class ConnectivityRefresh(
    private val container: AppContainer,
    private val connected: MutableState<Boolean>,
    private val reachable: MutableState<Boolean>,
    private val status: MutableState<Unreachable>,
) {
    suspend fun run() {
        if (container.preferencesHolder.probe()) {
            connected.value = true
            reachable.value = true
        } else {
            status.value = Unreachable
        }
    }
}
