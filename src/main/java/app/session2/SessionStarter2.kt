/*
 * Gets the settings store, then runs SessionInvalidator with it on the main dispatcher, at once if
 * already on main.
 */
package app.session2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sessionStarter2(container: AppContainer) {
    val controller = container.getSettingsStore()
    withContext(Dispatchers.Main.immediate, SessionInvalidator(controller, null))
}
