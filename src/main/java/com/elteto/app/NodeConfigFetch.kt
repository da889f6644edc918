/*
 * Binds one grouped server and one of its protocol entries to a suspending call that fetches their
 * provisioning result from the node config repository.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.NodeProvisioningResult
import com.elteto.core.model.ServerProtocolEntry

internal class NodeConfigFetch(
    private val model: HomeViewModel,
    private val server: GroupedServer,
    private val entry: ServerProtocolEntry,
) {
    suspend fun fetch(): NodeProvisioningResult = model.dependencies.nodeConfigRepository.fetchNodeConfig(
        server = server,
        protocolEntry = entry,
    )
}
