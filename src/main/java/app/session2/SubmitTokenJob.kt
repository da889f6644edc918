/*
 * Stores rootInsets through markRead, then calls markSeen with null.
 */
package app.session2

internal suspend fun SubmitTokenJob(
    bootstrapStore: AppContainer,
    rootInsets: String
) {
    val appPreferences = bootstrapStore.appPreferences
    appPreferences.markRead(rootInsets)
    appPreferences.markSeen(null)
}
