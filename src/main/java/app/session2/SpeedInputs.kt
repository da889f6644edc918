/*
 * Groups the server list, selection, VPN state and session, speed history and settings into one
 * value compared by data class equality.
 */
package app.session2

import app.model.GroupedServer

private data class SpeedInputs(
    val servers: List<GroupedServer>,
    val selectedId: String?,
    val vpnState: app.model.VpnState,
    val vpnSession: app.model.PersistedVpnSession?,
    val history: List<app.model.SpeedSample>,
    val preferredProtocol: String,
    val dnsProtectionEnabled: Boolean,
    val speedTestEnabled: Boolean,
    val networkTypeLabel: String
)
