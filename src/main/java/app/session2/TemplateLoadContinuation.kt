package app.session2

import kotlinx.coroutines.CoroutineScope

/**
 * Unless skipReset is true, marks routing templates as loading and clears their error. It then
 * asks fetchAccount for the TEMPLATES section, passing a success handler and a retry coroutine.
 */
internal suspend fun CoroutineScope.TemplateLoadContinuation(
    viewModel: VpnViewModel,
    skipReset: Boolean
) {
    if (!skipReset) {
        val state = viewModel.state
        val value = state.value
        state.value = value.copy(
            routingTemplatesLoading = true,
            routingTemplatesError = null
        )
    }
    viewModel.fetchAccount(
        LoadSection.TEMPLATES,
        StateUpdateHandler(viewModel, 7),
        RetryLoadCoroutine(viewModel, null)
    )
}
