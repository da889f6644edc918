/*
 * Wraps a string flow so that collecting it collects the upstream through a MappedCollector around
 * the caller's collector.
 */
package com.elteto.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class AppContainerSpecialMappedFlow(
    private val upstream: Flow<String>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(MappedCollector(collector))
    }
}
