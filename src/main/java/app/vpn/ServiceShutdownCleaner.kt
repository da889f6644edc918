/*
 * Prepares and launches a connection to profile: it clears recovery state, persists status, builds
 * the sing-box config, publishes a building-tunnel node state, sends the connect intent and starts
 * the tunnel watchdog. The watchdog is prepared with the endpoint before the intent is sent and is
 * started only afterwards.
 */
package app.vpn

import app.model.GroupedServer
import app.model.PersistedVpnSession
import app.model.VpnNodeConfig
import app.model.BuildingTunnel
import app.notification.NotificationSender

suspend fun serviceShutdownCleaner(
    controller: DefaultVpnController,
    status: PersistedVpnSession,
    profile: VpnNodeConfig,
    connectParams: GroupedServer,
    serviceGeneration: Long?
) {
    // Reset the recovery budget under its own lock
    controller.recoveryBudget.apply {
        synchronized(this) {
            attempts = 0
            firstFailureAt = null
            lastFailure = null
        }
    }
    controller.killSwitchBlocked = false
    // Any pending recovery or retry job is cancelled before the new connect begins.
    controller.recoveryJob?.cancel()
    controller.retryJob?.cancel()
    controller.sessionStore.saveSession(status)
    val generatedConfig = SingboxConfigBuilder.buildConfig(profile)
    // compareAndSet stores the config only when no pending session exists, so an already pending
    // config is kept, not replaced.
    VpnStateManager.pendingSession.compareAndSet(null, generatedConfig)
    VpnStateManager.updateNodeState(BuildingTunnel(profile.nodeId))
    controller.tunnelWatchdog.prepare(profile.endpoint)

    NotificationSender.send(
        appContext = controller.appContext,
        intent = VpnIntents.buildConnectIntent(
            context = controller.appContext,
            serverName = connectParams.name,
            nodeId = profile.nodeId,
            configJson = generatedConfig,
            serviceGeneration = serviceGeneration,
            boostConnectionBinding = profile.boostConnectionBinding
        )
    )

    controller.tunnelWatchdog.start()
}
