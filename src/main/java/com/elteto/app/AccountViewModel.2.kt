package com.elteto.app

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.model.CommunicationPreferencesChange
import com.elteto.core.model.CommunicationPreferencesConflictException
import com.elteto.core.model.SessionState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// This file shows one part of the AccountViewModel class: the profile refresh, the direct checkout
// forwarding, and the communication preferences refresh and submission. The members it uses that
// are declared in other parts of the class are listed here:
//   suspend fun refreshProfileNow()
//   suspend fun runRead(operation: ReadOperation, onFailure: (String) -> Unit, read: suspend (() -> Unit) -> Unit)
//   private suspend fun requireCurrentWriteSession(requestSession: RequestSessionSnapshot)
//   private suspend fun safeAccountFailureMessage(failure: Throwable, requestSession: RequestSessionSnapshot): String
class AccountViewModel(
    application: Application,
    internal val dependencies: AccountDependencies =
        DefaultAccountDependencies.create(
            application
                ?: throw IllegalArgumentException("Application is required"),
        ),
) : ViewModel() {
    internal val mutableUiState = MutableStateFlow(AccountUiState())

    val uiState: StateFlow<AccountUiState> = mutableUiState

    internal val sessionSnapshots: SessionTokenProvider = dependencies.sessionRepository

    /**
     * The controller writes into the same mutableUiState and launches in viewModelScope, so its
     * work is cancelled when this ViewModel is cleared.
     */
    private val directCheckoutController =
        AccountDirectCheckout(dependencies, mutableUiState, viewModelScope, sessionSnapshots)

    fun refreshProfile() {
        viewModelScope.launch {
            refreshProfileNow()
        }
    }

    fun onAccountStarted() {
        // A pending checkout return is reconciled instead of refreshing the profile, so this call
        // never starts both.
        if (directCheckoutController.hasPendingReturn) {
            reconcileDirectCheckoutReturnIfNeeded()
        } else {
            refreshProfile()
        }
    }

    fun loadDirectCheckoutPlans(keepNotice: Boolean = false) =
        directCheckoutController.loadPlans(keepNotice)

    fun beginDirectCheckout(
        planId: String,
        variant: String,
    ) = directCheckoutController.begin(planId, variant)

    fun retryDirectCheckout() = directCheckoutController.retry()

    fun openDirectPortal() = directCheckoutController.openPortal()

    fun consumeDirectCheckoutBrowserEvent(eventId: String) =
        directCheckoutController.consumeBrowserEvent(eventId)

    fun onDirectCheckoutBrowserLaunchFailed(eventId: String) =
        directCheckoutController.onBrowserLaunchFailed(eventId)

    fun reconcileDirectCheckoutReturnIfNeeded() = directCheckoutController.reconcileReturnIfNeeded()

    fun refreshCommunicationPreferences() {
        viewModelScope.launch {
            // When logged out, or when growth campaigns are disabled, nothing is fetched and the
            // UI state is left untouched.
            if (dependencies.sessionRepository.sessionState.value == SessionState.LoggedOut) return@launch
            val growthCampaignsEnabled =
                dependencies.appPreferencesStore.growthCampaignsEnabled.first()
            if (!growthCampaignsEnabled) return@launch
            // The loading flag is set only after both early returns, and both runRead paths shown
            // here clear it again.
            mutableUiState.value = mutableUiState.value.copy(communicationPreferencesLoading = true)
            runRead(
                ReadOperation.PREFERENCES,
                { message ->
                    mutableUiState.update {
                        it.copy(
                            communicationPreferencesLoading = false,
                            error = message,
                        )
                    }
                },
            ) { ensureCurrent ->
                val preferences = dependencies.growthRepository.getCommunicationPreferences()
                // This check runs after the fetch returns, so a fetched result is written to the
                // state only if ensureCurrent lets it through.
                ensureCurrent()
                mutableUiState.update {
                    it.copy(
                        communicationPreferences = preferences,
                        communicationPreferencesLoading = false,
                    )
                }
            }
        }
    }

    fun updateCommunicationPreferences(
        inAppGrowthEnabled: Boolean? = null,
        pushGrowthEnabled: Boolean? = null,
        emailGrowthEnabled: Boolean? = null,
    ) = submitCommunicationPreferencesChange(
        CommunicationPreferencesChange(
            inAppGrowthEnabled,
            pushGrowthEnabled,
            emailGrowthEnabled,
        ),
    )

    fun retryCommunicationPreferencesChange() {
        // Retry does nothing unless a conflict left a pending change behind.
        val change =
            mutableUiState.value.communicationPreferencesPendingChange
                ?: return
        submitCommunicationPreferencesChange(change)
    }

    private fun submitCommunicationPreferencesChange(change: CommunicationPreferencesChange) {
        // Without loaded preferences there is no preferenceVersion to send, so the change is
        // ignored.
        val current =
            mutableUiState.value.communicationPreferences
                ?: return
        // While a read or write is in flight the change is dropped, so two writes never race with
        // the same preferenceVersion.
        if (mutableUiState.value.communicationPreferencesLoading) return
        // The session is captured before launching, so every requireCurrentWriteSession check
        // below compares against the session that was active when the change was requested, not
        // whichever one is active later.
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        viewModelScope.launch {
            requireCurrentWriteSession(requestSession)
            // The pending change is cleared here and is set again only if this attempt ends in a
            // conflict.
            mutableUiState.value =
                mutableUiState.value.copy(
                    communicationPreferencesLoading = true,
                    communicationPreferencesPendingChange = null,
                )
            runCatching {
                dependencies.growthRepository.updateCommunicationPreferences(
                    current.preferenceVersion,
                    change,
                )
            }.fold(
                onSuccess = { preferences ->
                    requireCurrentWriteSession(requestSession)
                    dependencies.onCommunicationPreferencesChanged(preferences)
                    requireCurrentWriteSession(requestSession)
                    mutableUiState.value =
                        mutableUiState.value.copy(
                            communicationPreferences = preferences,
                            communicationPreferencesLoading = false,
                        )
                },
                onFailure = { throwable ->
                    requireCurrentWriteSession(requestSession)
                    val conflict = throwable as? CommunicationPreferencesConflictException
                    conflict?.latest?.let { latest -> dependencies.onCommunicationPreferencesChanged(latest) }
                    requireCurrentWriteSession(requestSession)
                    // A conflict keeps the change for a retry instead of reporting an error.
                    val message = if (conflict == null) safeAccountFailureMessage(throwable, requestSession) else null
                    val state = mutableUiState.value
                    mutableUiState.value =
                        state.copy(
                            communicationPreferences = conflict?.latest ?: state.communicationPreferences,
                            communicationPreferencesLoading = false,
                            communicationPreferencesPendingChange = change.takeIf { conflict != null },
                            error = message,
                        )
                },
            )
        }
    }

    internal enum class ReadOperation {
        PROFILE,
        DEVICES,
        PREFERENCES,
        TEMPLATES,
        PLANS,
    }
}
