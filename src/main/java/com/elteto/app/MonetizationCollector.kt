/*
 * Caches the latest emitted monetization on the container, overwriting the earlier value so
 * readers see the newest one.
 */
package com.elteto.app

import com.elteto.core.model.Monetization
import kotlinx.coroutines.flow.FlowCollector

private class MonetizationCollector(private val container: AppContainer) : FlowCollector<Monetization> {
    override suspend fun emit(value: Monetization) { container.cachedMonetization = value }
}
