/*
 * Evaluates the traffic limit for the queued trigger; a true result clears the paywall request in
 * memory and in the bootstrap store, and staging is then flushed either way.
 */
package app.session2

internal class SessionRefreshJob2(private val target: TunnelController) {
    suspend fun run() {
        val trigger = target.appContext.taskQueue.read()
        val isLockManaged = target.evaluateTrafficLimit(trigger, true)
        if (isLockManaged) {
            target.paywallRequested = false
            target.appContext.bootstrapStore.setOnboardingPaywall(false)
        }
        target.flushStaging()
    }
}
