/*
 * Always resets the config first, then branches on the session's protocol. WireGuard sessions
 * return false with no fallback. Other sessions ask the boost helper for a fallback, passing
 * callbacks for fallback start and reconnect, and return its result.
 */
package app.session2

import app.model.PersistedVpnSession
import app.model.ProtocolType
import app.vpn.DefaultVpnController
import app.vpn.VpnConfig

internal class WireguardCheckCoroutine(
    private val config: VpnConfig,
    private val owner: TunnelController,
    private val session: PersistedVpnSession,
) {
    suspend fun run(): Boolean {
        config.reset()
        val c = owner.services.policy as DefaultVpnController
        return if (session.config.protocol == ProtocolType.WIREGUARD) {
            false
        } else {
            c.boostHelper.requestBoostFallback(session, { c.onFallbackStarted() }, { c.reconnect() })
        }
    }
}
