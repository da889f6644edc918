/*
 * Copies the first device-registry value into the logged-out flag unless the shutdown flag is set.
 */
package app.session2

import kotlinx.coroutines.flow.first

private suspend fun AppContainer.syncLoggedOutFlag() {
    val loggedOut = appPreferences.deviceRegistry.first()
    if (!shutdownFlag.get()) {
        loggedOutFlag.set(loggedOut)
    }
}
