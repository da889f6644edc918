/*
 * Recomputes the telemetry member from each subscription state's premium access source and stores
 * it on the container.
 */
package com.elteto.app

import com.elteto.core.model.SubscriptionState
import kotlinx.coroutines.flow.FlowCollector

private class TelemetryMemberCollector(private val container: AppContainer) : FlowCollector<SubscriptionState> {
    override suspend fun emit(value: SubscriptionState) { container.telemetryMember = telemetryMember(value.premiumAccessSource) }
}
