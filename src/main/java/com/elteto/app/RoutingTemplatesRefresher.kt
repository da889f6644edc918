/*
 * Refreshes routing templates. Once requireCurrent returns, success clears loading and error,
 * while failure rethrows the throwable carried in the result.
 */
package com.elteto.app

import com.elteto.core.common.AppResult

internal suspend fun AccountViewModel.refreshRoutingTemplatesContent(requireCurrent: () -> Unit) {
    val result = dependencies.routingRepository.refreshTemplates()
    requireCurrent()
    when (result) {
        is AppResult.Success -> mutableUiState.value =
            mutableUiState.value.copy(routingTemplatesLoading = false, routingTemplatesError = null)

        is AppResult.Failure -> throw result.throwable
    }
}
