/*
 * Collects Int signals and, for each nonzero one while a direct premium source is set, loads
 * checkout plans and writes them to shared Compose state unless that load has gone stale.
 */
package com.elteto.app

import androidx.compose.runtime.MutableState
import com.elteto.core.model.DirectCheckoutPlan
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DirectPlansCollector(
    private val launchedEffectScope: CoroutineScope,
    private val activeDirectPremiumSource: MutableState<DirectConversionEntrySource?>,
    private val directPremiumLoadGeneration: MutableState<Long>,
    private val container: AppContainer,
    private val directPremiumPlans: MutableState<List<DirectCheckoutPlan>>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // A zero signal or a closed direct premium flow starts no load.
        if (value == 0 || activeDirectPremiumSource.value == null) {
            return
        }

        val loadGeneration = directPremiumLoadGeneration.value
        // A failed load is swallowed, and the current plans stay as they are.
        runCatching {
            container.directPayment.loadPlans()
        }.onSuccess { loadedPlans ->
            // Drop results of a superseded load or after the direct premium flow was closed.
            if (loadGeneration != directPremiumLoadGeneration.value ||
                activeDirectPremiumSource.value == null
            ) {
                return
            }
            // Plans without options are dropped, so 3 loaded plans with one empty option list
            // leave 2.
            directPremiumPlans.value = loadedPlans.filter { plan -> plan.options.isNotEmpty() }
        }
    }

}
