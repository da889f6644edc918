/*
 * Cancels any pending task, applies the config, then starts the controller, in that order.
 */
package app.session2

import app.tunnel.PendingTask

internal class SessionStartJob(
    private val pendingTask: PendingTask?,
    private val controller: TunnelController,
    private val config: TunnelConfig,
) {
    suspend fun run() {
        pendingTask?.cancel()
        controller.applyConfig(config)
        controller.start()
    }
}
