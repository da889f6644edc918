/*
 * Calls handleDeviceOffline with the stored reason and the controller's activeServer as read when
 * run executes.
 */
package app.session2

private class RebuildSessionJob(
    private val ownerController: TunnelController,
    private val reason: String,
) {
    suspend fun run() {
        ownerController.handleDeviceOffline(reason, ownerController.activeServer)
    }
}
