/*
 * Flow collector whose behaviour is picked by kind: kind 0 treats each value as a VpnState and
 * applies it inside the state mutator, while any other kind treats values as connectivity Booleans
 * and may trigger auto-reconnect. A value of the wrong type throws ClassCastException.
 */
package app.vpn

import kotlinx.coroutines.flow.FlowCollector

class TrafficSnapshotHandler(
    private val owner: DefaultVpnController,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as VpnState
                owner.stateMutator.runSuspendBlock { owner.applyVpnState(state) }
            }
            else -> {
                val connected = value as Boolean
                if (connected) {
                    val session = VpnStateManager.sessionView.value
                    // Reconnect runs only when connectivity returns true, a session exists and it
                    // was not disconnected by the user, and only while the node is Failed or
                    // ConnectState.
                    if (session != null && !session.userInitiatedDisconnect) {
                        when (VpnStateManager.nodeStateView.value) {
                            is VpnState.Failed, VpnState.ConnectState -> {
                                owner.maybeAutoReconnect()
                            }
                            else -> Unit
                        }
                    }
                }
            }
        }
    }
}
