/*
 * Clears hasSecondary and flushes staging on the controller, then submits MultiActionFunction(14)
 * to the app's task queue, so the queued action runs after the reset.
 */
package app.session2

class ResetAndSyncCoroutine(
    private val controller: TunnelController
) {
    suspend fun run() {
        controller.hasSecondary = false
        controller.flushStaging()
        val dispatcher = controller.appContext.taskQueue
        val act = MultiActionFunction(14)
        dispatcher.submit(act)
    }
}
