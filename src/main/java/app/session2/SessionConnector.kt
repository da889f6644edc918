/*
 * Resumes a recovered VPN session only if nothing has changed since the attempt was scheduled. The
 * invoke method reads the controller's current session and looks up a recovery record for this
 * boost generation and node. It returns early unless the generation, connection authority, node,
 * ownership, config and lease binding still match. Only then does it consume the retry snapshot.
 * When offline it stores a health-check intent and reports an event; when online it records the
 * server and starts a boosted or a manual connection.
 */
package app.session2

import app.bootstrap.ConnectivityStatus
import app.model.ConnectionOwnership
import app.model.GroupedServer
import app.model.PersistedVpnSession
import app.model.RouteHelper
import app.vpn.DefaultVpnController
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class SessionConnector(
    private val viewModel: VpnViewModel,
    private val retryResult: RetryResult,
    private val nodeId: String,
    private val boostGeneration: Long,
    private val generation: Long,
    private val intent: ConnectionIntent,
    private val session: PersistedVpnSession,
    private val routeSnapshot: RouteSnapshot,
    private val server: GroupedServer,
) {
    suspend operator fun invoke() {
        coroutineContext.ensureActive()
        val active =
            (viewModel.appContext.vpnController as DefaultVpnController)
                .tunnelStateFlow.sessionFlow.value
                ?: return
        val record = retryResult.findRecovery(boostGeneration, nodeId) ?: return
        // Only proceed while the active session still matches the one this attempt was made for.
        if (generation != viewModel.generation) return
        // Stops if the repository's connection state no longer equals the authority the intent was
        // created under.
        if (intent.authority != viewModel.appContext.sessionRepository.connectionState.value) return
        if (active.nodeId != nodeId) return
        if (active.boostConnectionGeneration != boostGeneration) return
        if (active.connectionOwnership != session.connectionOwnership) return
        // A user or traffic-exhaustion disconnect, a pending compensation, a changed config, or a
        // binding that differs from the lease parsed from the recovery record each abandons the
        // attempt.
        if (
            active.config != session.config ||
            active.userInitiatedDisconnect ||
            active.trafficExhaustionDisconnect ||
            active.pendingCompensation ||
            active.config.boostConnectionBinding != RouteHelper.parseConnectionLease(record.rawRecovery)
        ) {
            return
        }
        // This runs only after every check passes, so a rejected attempt never consumes the
        // snapshot.
        retryResult.consume(routeSnapshot)
        if (viewModel.appContext.networkState.value != ConnectivityStatus.ONLINE) {
            // Offline, it keeps the intent, restamped with this generation, as the health check
            // instead of connecting.
            viewModel.healthCheck =
                ConnectionIntent(
                    intent.quick,
                    intent.serverId,
                    intent.authority,
                    generation,
                    intent.recoveryServer,
                    intent.recoveryNodeId,
                    intent.recoveryPool,
                    intent.recoverySession,
                )
            viewModel.reportEvent("V2", "user_connect")
            return
        }
        viewModel.activeServer = server
        viewModel.pendingNodeId2 = intent.recoveryPool
        val controller = viewModel.appContext.vpnController as DefaultVpnController
        // Automatically owned sessions restart boosted; every other ownership reconnects as
        // MANUAL_RUNTIME.
        if (session.connectionOwnership == ConnectionOwnership.AUTOMATIC_APPLICATION) {
            controller.startBoosted(server, session.config, boostGeneration)
        } else {
            controller.connect(
                server,
                session.config,
                vpnGeneration = boostGeneration,
                ownershipChoice = ConnectionOwnership.MANUAL_RUNTIME,
            )
        }
    }
}
