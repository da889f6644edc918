/*
 * Groups the server list, selected id, VPN state and optional persisted session; equality compares
 * all four fields.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PersistedVpnSession
import com.elteto.core.model.VpnConnectionState

internal data class BaseSpeedInputs(
    val servers: List<GroupedServer>,
    val selectedId: String?,
    val vpnState: VpnConnectionState,
    val vpnSession: PersistedVpnSession?,
)
