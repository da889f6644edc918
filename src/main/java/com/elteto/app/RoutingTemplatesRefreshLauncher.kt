/*
 * Starts a routing template refresh through runRead under the TEMPLATES operation. A non-silent
 * refresh first shows loading and clears the old error, and a failure clears loading and stores
 * the error.
 */
package com.elteto.app

import kotlinx.coroutines.flow.update

internal suspend fun AccountViewModel.refreshRoutingTemplates(silent: Boolean) {
    if (!silent) {
        mutableUiState.value = mutableUiState.value.copy(
            routingTemplatesLoading = true,
            routingTemplatesError = null,
        )
    }
    runRead(
        operation = AccountViewModel.ReadOperation.TEMPLATES,
        onFailure = { error ->
            mutableUiState.update { it.copy(routingTemplatesLoading = false, routingTemplatesError = error) }
        },
        read = { requireCurrent -> refreshRoutingTemplatesContent(requireCurrent) },
    )
}
