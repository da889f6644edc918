/*
 * Posts a network-event notification titled "Connection unstable" in the language resolved from
 * the controller's resources. Its body is the route-searching message.
 */
package app.session2

internal class ConnectionUnstableNotifier(
    private val vm: TunnelController
) {
    suspend fun run() {
        vm.appContext.syncManager.createItem(
            type = NotificationType.NETWORK_EVENT,
            title = LocalizedStrings.tr(
                vm.resources,
                "Connection unstable",
                "الاتصال غير مستقر",
                "线路不稳定",
                "اتصال ناپایدار",
                "Bağlantı dengesiz"
            ),
            body = vm.getRouteSearchingMessage(null)
        )
    }
}
