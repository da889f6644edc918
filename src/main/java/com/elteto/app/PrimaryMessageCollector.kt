/*
 * Copies each emitted primary message, null included, into the UI state's message field.
 */
package com.elteto.app

import kotlinx.coroutines.flow.FlowCollector

internal class PrimaryMessageCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(message = value)
    }
}
