/*
 * Reports the version together with the current connection state as text, inside the session
 * store's guarded block. It then acquires the permission store instance and ignores any failure
 * there.
 */
package app.session2

internal class StatusRefresher(
    private val service: AppContainer,
) {
    suspend fun refresh() {
        val vpnState = service.connectionState.state.asText()
        service.sessionStore.runGuarded {
            app.session2.reportVersion(service.sessionStore, vpnState)
        }
        runCatching { service.permissionStore.acquireInstance() }
    }
}
