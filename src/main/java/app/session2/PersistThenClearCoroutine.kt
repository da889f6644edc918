/*
 * Marks the given value as read, then as seen, in app preferences.
 */
package app.session2

internal class PersistThenClearCoroutine(
    private val repository: AppContainer
) {
    suspend fun run(value: String) {
        repository.appPreferences.markRead(value)
        repository.appPreferences.markSeen(value)
    }
}
