/*
 * Reconnects through connectWithDefaults, always passing false and 0 as trailing arguments.
 */
package app.session2

import app.model.GroupedServer

internal suspend fun TunnelController.reconnect(
    server: GroupedServer,
    allocationKey: String,
    localHint: String
) { connectWithDefaults(server, allocationKey, localHint, false, 0) }
