/*
 * Contract that exposes latency snapshots keyed by string as a StateFlow, with a refresh over
 * grouped servers that can be forced, and a restore call.
 */
package com.elteto.core.data

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.PassiveServerLatencySnapshot

import kotlinx.coroutines.flow.StateFlow

interface PassiveServerLatencyRepository {
    val latencySnapshots: StateFlow<Map<String, PassiveServerLatencySnapshot>>

    suspend fun refresh(
        servers: List<GroupedServer>,
        force: Boolean = false
    )

    suspend fun restore()
}
