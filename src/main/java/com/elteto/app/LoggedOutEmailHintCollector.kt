/*
 * Clears the stored logged-out email hint when a session state other than LoggedOut arrives.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import kotlinx.coroutines.flow.FlowCollector

internal class LoggedOutEmailHintCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<SessionState> {
    override suspend fun emit(state: SessionState) {
        // The store is written only while the UI state still holds a hint.
        if (state !is SessionState.LoggedOut &&
            viewModel.mutableUiState.value.loggedOutAccountEmailHint != null
        ) {
            viewModel.dependencies.appPreferencesStore.setLoggedOutAccountEmailHint(null)
        }
    }
}
