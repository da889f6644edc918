/*
 * Contract for latency snapshots of passive servers, observed as a flow and written by passing a
 * whole list.
 */
package com.elteto.core.storage

import com.elteto.core.model.PassiveServerLatencySnapshot
import kotlinx.coroutines.flow.Flow

interface PassiveServerLatencyStateStore {
    val passiveServerLatencySnapshots: Flow<List<PassiveServerLatencySnapshot>>

    suspend fun setPassiveServerLatencySnapshots(snapshots: List<PassiveServerLatencySnapshot>)
}
