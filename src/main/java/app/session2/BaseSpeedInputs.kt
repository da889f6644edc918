/*
 * Holds the server list, selected id, VPN state and saved session together.
 */
package app.session2

import app.model.PersistedVpnSession
import app.model.VpnState

data class BaseSpeedInputs(
  val servers: List<NodeCell?>,
  val selectedId: String?,
  val vpnState: VpnState,
  val vpnSession: PersistedVpnSession?,
)
