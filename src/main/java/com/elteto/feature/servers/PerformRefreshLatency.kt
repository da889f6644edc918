/*
 * Hands a read's server list to the passive latency refresh, but only while that read is still
 * current and the network is available.
 */
package com.elteto.feature.servers

import com.elteto.core.common.AppResult
import com.elteto.core.model.GroupedServer

private suspend fun ServerListViewModel.refreshPassiveLatencyForRead(
    intent: ServerListViewModel.ReadIntent,
    result: AppResult<List<GroupedServer>>,
) {
if (!isCurrentRead(intent) || !dependencies.networkAvailable.value) return
// Callers must pass a success result here, because any other result fails this cast.
refreshPassiveLatency(
    (result as AppResult.Success).value,
    intent.forcePassiveLatency,
)
}
