/*
 * Clears an expired boost and shows the paywall, but only while enabled, a boost is present and
 * the screen is resumed, and only if the user is not premium, not connecting, and the VPN is idle,
 * disconnected or in error.
 */
package app.session2

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import app.model.VpnState

class BoostExpirationCoroutine(
    private val boost: BoostGrant?,
    private val enabled: Boolean,
    private val services: AppServices,
    private val onPaywall: (PaywallTrigger) -> Unit,
    private val lifecycleState: State<Lifecycle.State>,
    private val uiState: State<HomeUiState>
) {
    suspend operator fun invoke() {
        if (enabled && boost != null && lifecycleState.value == Lifecycle.State.RESUMED) {
            val vpnState = uiState.value.vpnState
            val isPremium = uiState.value.isPremium
            val isConnecting = uiState.value.isConnecting
            if (!isPremium && !isConnecting &&
                (vpnState == VpnState.Idle || vpnState is VpnState.Disconnected || vpnState is VpnState.Error)
            ) {
                val session = services.boostSession
                if (session != null) {
                    // Locks on the session object so that writers also synchronizing on it cannot
                    // interleave with this read-copy-write.
                    synchronized(session) {
                        session.state.value = session.state.value.copy(activeBoost = null)
                    }
                }
                onPaywall(PaywallTrigger.BOOST_EXPIRED)
            }
        }
    }
}
