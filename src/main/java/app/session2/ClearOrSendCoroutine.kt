/*
 * Switches to a server. A shared server only has its shared config cleared; any other server
 * resets the backend selector and is stored as owner. Both paths then restart with automation
 * cancelled.
 */
package app.session2

internal class ClearOrSendCoroutine(
    private val server: GroupedServer,
    private val vm: TunnelController
) {
    suspend fun run() {
        val isSharedServer = RouteHelper.isSharedServer(server)
        val serverId = server.id
        if (isSharedServer) {
            vm.appContext.vpnBackendSelector.clearSharedConfig(serverId)
        } else {
            vm.appContext.vpnBackendSelector.reset()
            vm.appContext.prefs.storeOwner(serverId)
        }
        vm.restartConnection(cancelAutomation = true)
    }
}
