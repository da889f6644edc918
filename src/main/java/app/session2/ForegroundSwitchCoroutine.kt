/*
 * Runs one ladder round for the request's node, tagged as a foreground switch.
 */
package app.session2

private suspend fun TunnelController.foregroundSwitch(request: ActiveBackendConnection) = runLadderRound(
    request.nodeId,
    "foreground_before_switch",
    1
)
