/*
 * Runs one reconnect attempt: it acquires a server instance and, if that fails, clears the
 * reconnecting flag and flushes staging. Cancellation or a newer connect generation ends it before
 * state changes. With a target, it resumes through awaitReconnect when the primary endpoint still
 * matches an available pool, otherwise it resets to idle. Without one, it restarts on a free
 * shared route serving nodeId, or restarts normally.
 */
package app.session2

import app.model.RouteHelper
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import net.alletec.RouteSuccess

/**
 * Reconnects the tunnel for one connect generation. It either resumes the primary endpoint
 * or falls back to a free shared route that serves [nodeId].
 */
internal class SharedSessionReconnect(
    private val manager: TunnelController,
    private val generation: Long,
    private val target: String?,
    private val nodeId: String,
) {
    suspend fun run() {
        try {
            val app = manager.appContext
            // Only a RouteSuccess result lets the attempt continue.
            when (app.serverRepository.acquireInstance()) {
                is RouteSuccess<*> -> {}
                else -> {
                    manager.isReconnecting = false
                    manager.flushStaging()
                    return
                }
            }
            currentCoroutineContext().ensureActive()
            // A later connect bumps manager.generation, so for example generation 3 against a
            // current 4 returns here.
            if (manager.generation != generation) {
                return
            }
            val snapshot = app.serverRepository.resultState.state.value
            if (target != null) {
                val hasPool =
                    if (target == "boost") {
                        manager.boostServer?.let { id ->
                            app.boostCoordinator?.grant()?.grantId == id && snapshot.autoSelect != null
                        } ?: false
                    } else {
                        snapshot.autoSelect?.pool == target
                    }
                if (manager.primaryEndpoint == target && manager.enabled && hasPool) {
                    manager.awaitReconnect(snapshot, true)
                    return
                }
                manager.tunnelStore.clear()
                manager.primaryEndpoint = null
                manager.isReconnecting = false
                manager.resetState(clearPrimary = true)
                manager.flushStaging()
                manager.uiState.value = manager.uiState.value.copy(
                    isIdle = true,
                    isConnecting = false,
                    connectedServerId = null,
                    statusText = manager.statusText(),
                    statusDetail = null,
                )
                return
            }

            // This takes the first server in snapshot order that is a free shared route, is
            // unlocked, and whose route selected for label has this nodeId.
            val sharedMatch = snapshot.servers.find {
                RouteHelper.isFreeSharedRoute(it) && !it.locked &&
                    RouteHelper.selectRoute(manager.label, it)?.nodeId == nodeId
            }
            val targetId = sharedMatch?.id

            manager.isReconnecting = false
            manager.logConnectDebug("shared session reconnect nodeId=$nodeId target=$targetId")

            if (targetId != null) {
                app.serverRepository.setServerId(targetId)
                manager.accountId = targetId
                manager.activeNodeId = nodeId
                manager.flushStaging()
                manager.restartConnection(bypassGate = true)
            } else {
                manager.flushStaging()
                // Unlike the shared-match branch, this branch clears connectJob before calling
                // restart.
                manager.connectJob = null
                manager.restart(bypassGate = false)
            }
        } finally {
            // This runs on every exit, including early returns and cancellation.
            finishPending()
        }
    }

    private fun finishPending() {
        // A connectJob that is still active is kept, and only a finished or missing one is
        // cleared.
        if (manager.connectJob?.isActive != true) {
            manager.connectJob = null
        }
    }
}
