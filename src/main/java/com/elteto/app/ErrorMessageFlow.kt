/*
 * Cold flow exposing only the error message of each UI state from an upstream flow.
 */
package com.elteto.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ErrorMessageFlow(
    private val upstream: Flow<HomeUiState>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ErrorMessageMapCollector(collector))
    }
}
