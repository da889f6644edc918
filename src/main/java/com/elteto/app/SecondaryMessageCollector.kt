/*
 * Copies each emitted secondary message, null included, into the UI state's secondaryMessage
 * field.
 */
package com.elteto.app

import kotlinx.coroutines.flow.FlowCollector

internal class SecondaryMessageCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(secondaryMessage = value)
    }
}
