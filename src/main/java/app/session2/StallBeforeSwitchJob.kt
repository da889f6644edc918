/*
 * Runs one ladder round for the persisted session's node, tagged stall_before_switch.
 */
package app.session2

internal suspend fun StallBeforeSwitchJob(
    tunnelController: TunnelController,
    request: PersistedVpnSession
) = tunnelController.runLadderRound(request.nodeId, "stall_before_switch", 1)
