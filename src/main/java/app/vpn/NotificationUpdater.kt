/*
 * Starts building a tunnel for a given session. It cancels any running tunnel job, persists the
 * session, and publishes the encoded config as pending JSON and a BuildingTunnel state. It then
 * arms the watchdog on the config port and shows a notification carrying a connect intent without
 * a boost generation or binding.
 */
package app.vpn

import app.model.BuildingTunnel
import app.model.PersistedVpnSession
import app.notification.NotificationSender
import app.vpn.control.VpnIntents

public class NotificationUpdater(
    private val manager: DefaultVpnController
) {
    public suspend operator fun invoke(session: PersistedVpnSession) {
        this.manager.cancelTunnelJob()
        this.manager.sessionStore.saveSession(session)
        val json = SessionUtils.encodeConfig(session.config)
        val vpnStateManager = VpnStateManager.instance
        vpnStateManager.pendingSessionJson.value = json
        vpnStateManager.updateNodeState(BuildingTunnel(session.nodeId))
        this.manager.tunnelWatchdog.reset(session.config.port)
        val connectIntent = VpnIntents.buildConnectIntent(this.manager.appContext, session.serverName, session.nodeId, json, null, null)
        NotificationSender.show(this.manager.appContext, connectIntent)
        this.manager.tunnelWatchdog.recover()
    }
}
