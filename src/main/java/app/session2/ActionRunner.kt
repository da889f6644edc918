/*
 * Fetches communication preferences on the IO dispatcher, calls the action before and after
 * notifying dependencies of them, and finally copies them into state.
 */
package app.session2

import kotlinx.coroutines.withContext

internal suspend fun AccountOwner.runAction(action: () -> Unit) {
    val preferences = withContext(dependencies.growthRepository.dispatchers.io) {
        fetchCommunicationPreferences(dependencies.growthRepository)
    }
    action()
    dependencies.onCommunicationPreferencesChanged(preferences)
    action()
    state.value = state.value.copy(preferences = preferences)
}
