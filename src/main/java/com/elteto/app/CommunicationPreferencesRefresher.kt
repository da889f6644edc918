/*
 * Loads communication preferences, passes them to the dependencies' change callback, then stores
 * them in UI state and clears loading, calling requireCurrent between steps.
 */
package com.elteto.app

private suspend fun AccountViewModel.refreshCommunicationPreferences(
    requireCurrent: () -> Unit,
) {
    val preferences = dependencies.growthRepository.getCommunicationPreferences()
    requireCurrent()
    dependencies.onCommunicationPreferencesChanged(preferences)
    requireCurrent()
    mutableUiState.value = mutableUiState.value.copy(
        communicationPreferences = preferences,
        communicationPreferencesLoading = false,
    )
}
