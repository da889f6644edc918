/*
 * When the toggle turns off, forces a permission store refresh on the IO dispatcher; enabling does
 * nothing.
 */
package app.session2

import kotlinx.coroutines.withContext

internal class ToggleObserver(
    private val appContainer: AppContainer
) {
    suspend fun run(enabled: Boolean) {
        with(appContainer.permissionStore) {
            if (!enabled) {
                withContext(dispatchers.io) { refresh(force = true) }
            }
        }
    }
}
