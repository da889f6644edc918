/*
 * Sends each node state to applyVpnState through a kind-0 handler, suspending as long as the flow
 * runs.
 */
package app.vpn

internal suspend fun observeNodeState(owner: DefaultVpnController) {
    VpnStateManager.nodeStateView.collect(TrafficSnapshotHandler(owner, 0))
}
