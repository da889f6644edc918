/*
 * Holds one connection request: quick flag, optional server id, account source, generation, and
 * optional recovery fields defaulting to null.
 */
package app.session2

import app.model.AccountSource
import app.model.GroupedServer
import app.model.PersistedVpnSession

data class NetworkConnectionIntent(
    val quick: Boolean,
    val serverId: String?,
    val authority: AccountSource,
    val generation: Long,
    val recoveryServer: GroupedServer? = null,
    val recoveryNodeId: String? = null,
    val recoveryPool: String? = null,
    val recoverySession: PersistedVpnSession? = null
)
