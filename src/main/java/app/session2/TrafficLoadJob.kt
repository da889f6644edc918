/*
 * Suspends on the auth manager's awaitReady with a 15000L limit and returns its Boolean.
 */
package app.session2

import com.elteto.app.EltetoApplication

private suspend fun trafficLoadJob(
    application: EltetoApplication,
): Boolean {
    return application.container.authManager.awaitReady(15000L)
}
