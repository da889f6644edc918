/*
 * Contract for speed testing: runTest reports progress through onProgress, which defaults to a
 * no-op, and returns a result, while history exposes results as a StateFlow.
 */
package com.elteto.core.data

import com.elteto.core.model.SpeedTestConnectionContext
import com.elteto.core.model.SpeedTestIpInfo
import com.elteto.core.model.SpeedTestResult
import kotlinx.coroutines.flow.StateFlow

interface SpeedTestRepository {
    val history: StateFlow<List<SpeedTestResult>>
    /**
     * Nullable, so callers must handle missing IP details.
     */
    suspend fun fetchIpInfo(): SpeedTestIpInfo?
    suspend fun runTest(
        context: SpeedTestConnectionContext,
        onProgress: (SpeedTestProgress) -> Unit = {}
    ): SpeedTestResult
    suspend fun restore()
}
