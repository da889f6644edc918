package app.session2

import app.model.TunnelCoreControl
import app.vpn.VpnConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the action and reports whether it succeeded while the session still holds
 * the expected state, generation and pending action.
 */
internal class SessionCheckAction(
    scope: CoroutineScope,
    private val session: TunnelController,
    private val expected: TunnelCoreControl,
    private val generation: Long,
    private val tag: RevocableGrant,
    private val action: VpnConfig,
) : () -> Boolean {
    /**
     * && short-circuits, so the state checks run only after the action succeeded. A thrown
     * exception yields false. A changed generation or pending action during the run also yields
     * false.
     */
    override fun invoke(): Boolean =
        runCatching { action.execute() }.isSuccess &&
            session.appContext.sessionRepository.trafficSyncRepository.stateFlow.value == expected &&
            session.generation == generation &&
            session.pendingAction == tag
}
