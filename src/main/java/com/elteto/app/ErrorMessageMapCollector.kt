/*
 * Adapter collector forwarding each UI state's error message downstream, including null, with no
 * de-duplication.
 */
package com.elteto.app

import kotlinx.coroutines.flow.FlowCollector

internal class ErrorMessageMapCollector(
    private val downstream: FlowCollector<String?>,
) : FlowCollector<HomeUiState> {
    override suspend fun emit(value: HomeUiState) {
        downstream.emit(value.errorMessage)
    }
}
