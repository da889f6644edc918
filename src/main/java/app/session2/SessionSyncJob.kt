/*
 * Passes the previous and new principal to the controller's listener, then stores the new one. The
 * boost is refreshed only when the app is foreground-initialized, a principal is present and the
 * boost is enabled; otherwise it is cancelled.
 */
package app.session2

import kotlin.jvm.internal.Ref

class SessionSyncJob(
    private val controller: SessionController,
    private val lastPrincipal: Ref.ObjectRef<String?>,
) {

    suspend fun run(readiness: BoostRefreshReadiness) {
        controller.principalListener(controller, lastPrincipal.element, readiness.principal)
        lastPrincipal.element = readiness.principal
        val principal = lastPrincipal.element
        if (readiness.foregroundInitialized && principal != null && readiness.enabled) {
            controller.refreshBoost()
        } else {
            controller.cancelBoost()
        }
    }
}
