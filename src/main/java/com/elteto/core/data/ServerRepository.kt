/*
 * Exposes grouped servers, their snapshot and a transient selected server id as StateFlows.
 * Suspending operations restore cached servers, refresh them with an AppResult outcome, apply the
 * free shared nodes flag and clear the data.
 */
package com.elteto.core.data

import com.elteto.core.common.AppResult
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import kotlinx.coroutines.flow.StateFlow

interface ServerRepository {
    val groupedServers: StateFlow<List<GroupedServer>>
    val ephemeralSelectedServerId: StateFlow<String?>
    val groupedServerSnapshot: StateFlow<GroupedServerSnapshot>
    fun selectEphemeralServer(serverId: String)
    fun clearEphemeralSelection()
    suspend fun restoreCache(): List<GroupedServer>
    suspend fun refresh(): AppResult<List<GroupedServer>>
    suspend fun applyFreeSharedNodesFlag(enabled: Boolean)
    suspend fun clear()
}
