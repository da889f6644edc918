/*
 * Derives a server's session persistence flags: free-shared servers get neither auto-reconnect nor
 * restore after process death.
 */
package com.elteto.core.vpn.runtime.singbox

internal object VpnSessionPersistencePolicy {
    fun forServer(isFreeShared: Boolean): Flags = Flags(
        autoReconnectAllowed = !isFreeShared,
        restoreAfterProcessDeath = !isFreeShared,
    )

    data class Flags(
        val autoReconnectAllowed: Boolean,
        val restoreAfterProcessDeath: Boolean,
    )
}
