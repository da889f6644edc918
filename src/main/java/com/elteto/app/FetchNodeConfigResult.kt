/*
 * Fetches provisioning for one protocol entry of a server by passing the call straight to the
 * coordinator's node config repository, with no handling of its own.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.NodeProvisioningResult
import com.elteto.core.model.ServerProtocolEntry

internal suspend fun fetchNodeConfigResult(
    coordinator: ConnectionSessionCoordinator,
    server: GroupedServer,
    entry: ServerProtocolEntry,
): NodeProvisioningResult = coordinator.dependencies.nodeConfigRepository.fetchNodeConfig(server, entry)
