/*
 * Closes an in-progress automatic node switch as soon as a non-null value arrives.
 */
package com.elteto.app

import kotlinx.coroutines.flow.FlowCollector

internal class AutoSwitchEndCollector(private val coordinator: ConnectionSessionCoordinator) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null && coordinator.switchingNode) {
            // The stall episode is finished as recovered before the switch ends.
            coordinator.finishAutomaticStallEpisode(recovered = true)
            coordinator.endAutoSwitch()
        }
    }
}
