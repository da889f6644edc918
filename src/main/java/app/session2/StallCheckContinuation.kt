package app.session2

import kotlinx.coroutines.CoroutineScope

/**
 * Runs one runLadderRound for the request's node with the label "stall" and 1, and returns its
 * result.
 */
internal suspend fun CoroutineScope.StallCheckContinuation(
    store: TunnelController,
    request: ActiveBackendConnection
): Any? {
    val nodeId = request.nodeId
    val set = TunnelController.NETWORK_TYPES
    return store.runLadderRound(
        nodeId,
        "stall",
        1
    )
}
