package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GuestEmailAssociationPromptTracker
import com.elteto.core.model.SessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tells the attempt's success, counts a validated connection and raises Home's link-email prompt
 * once a guest reaches a milestone of the prompt policy that was not dismissed yet.
 */
internal suspend fun ConnectionSessionCoordinator.handleSuccessfulConnection(server: GroupedServer?) {
    connectionTelemetry.succeed(server)
    val preferences = dependencies.appPreferencesStore
    val update = GuestEmailAssociationPromptTracker.afterSuccessfulConnection(
        isGuestEligible = currentSessionState is SessionState.Guest,
        currentConnectionCount = preferences.successfulConnectionCount.first(),
        lastPromptedMilestone = preferences.lastEmailAssociationPromptMilestone.first(),
    )
    // DataStore runs an edit in the caller's context; this one stays off the main thread.
    withContext(Dispatchers.IO) { preferences.setSuccessfulConnectionCount(update.updatedConnectionCount) }
    if (update.shouldShowPrompt) {
        mutableUiState.update { it.copy(showEmailAssociationPrompt = true) }
    }
}

/** The prompt was answered: its milestone is recorded, so it stays away until the next one. */
internal fun ConnectionSessionCoordinator.dismissEmailAssociationPrompt() {
    mutableUiState.update { it.copy(showEmailAssociationPrompt = false) }
    scope.launch {
        val preferences = dependencies.appPreferencesStore
        preferences.setLastEmailAssociationPromptMilestone(
            GuestEmailAssociationPromptTracker.dismissedMilestone(preferences.successfulConnectionCount.first()),
        )
    }
}
