/*
 * Contract for fetching one TrafficStateSnapshot through a suspend call.
 */
package com.elteto.core.data

import com.elteto.core.model.TrafficStateSnapshot

interface TrafficStateRepository {
    suspend fun fetchTrafficState(): TrafficStateSnapshot
}
