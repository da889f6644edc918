/*
 * Contract that fetches the node configuration for one server and a chosen protocol entry,
 * returning a provisioning result.
 */
package com.elteto.core.data

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.NodeProvisioningResult
import com.elteto.core.model.ServerProtocolEntry

interface NodeConfigRepository {
    suspend fun fetchNodeConfig(
        server: GroupedServer,
        protocolEntry: ServerProtocolEntry,
    ): NodeProvisioningResult
}
