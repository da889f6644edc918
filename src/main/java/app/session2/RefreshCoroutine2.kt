/*
 * Wraps one container session refresh as a suspendable run call.
 */
package app.session2

private class RefreshCoroutine(private val host: AppContainer) {
        suspend fun run() { host.refreshSession() }
    }
