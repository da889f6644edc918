/*
 * Passes the state's current completedAuth to onCompletion once, and does nothing while it is
 * null.
 */
package app.auth2

import androidx.compose.runtime.State

internal suspend fun collectCompletion(
    state: State<EmailAuthUiState>,
    onCompletion: suspend (EmailAuthCompletion) -> Unit,
) { state.value.completedAuth?.let { onCompletion(it)} }
