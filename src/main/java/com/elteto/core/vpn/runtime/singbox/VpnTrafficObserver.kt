/*
 * Passes each traffic sample to an update callback and reports update failures without stopping
 * collection.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnTrafficSnapshot
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class VpnTrafficObserver(
    private val onFailure: (Exception) -> Unit,
) {
    suspend fun collect(
        traffic: Flow<VpnTrafficSnapshot>,
        update: suspend (VpnTrafficSnapshot) -> Unit,
    ) {
        traffic.collectLatest { sample ->
            try {
                update(sample)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                onFailure(error)
            }
        }
    }
}
