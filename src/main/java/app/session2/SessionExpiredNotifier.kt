/*
 * Stores the "session_expired" marker through the session store's server-name setter.
 */
package app.session2

internal suspend fun sessionExpiredNotifier(container: AppContainer) {
    container.sessionStore.saveServerName("session_expired")
}
