/*
 * Holds referral UI state in a StateFlow and loads referral status on demand. refresh launches
 * loadReferralStatus in viewModelScope. That method sets the loading flag and runs LoadSnapshot on
 * the repository's IO dispatcher. It then writes either the status or an error message back into
 * the state. hasLoaded turns true after the first successful load.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.StatusFailure
import app.billing.CallRunner
import app.billing.LoadSnapshot
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ReferralViewModel2(
    private val referralRepository: CallRunner,
    private val navigator: FirstExperienceDto?
) : ViewModel() {
    private val stateHolder = MutableStateFlow(ReferralUiState())
    val stateFlow: StateFlow<ReferralUiState> = stateHolder.asStateFlow()
    var refreshJob: Job? = null
    var hasLoaded = false

    fun refresh() {
        viewModelScope.launch {
            loadReferralStatus()
        }
    }

    suspend fun loadReferralStatus() {
        // While a load is in progress, further calls return at once without starting another
        // fetch.
        if (stateHolder.value.isLoading) {
            return
        }
        val previous = stateHolder.value
        stateHolder.value = previous.copy(isLoading = true, errorMessage = null, successEvent = null)
        // LoadSnapshot is passed as the block to withContext, so the fetch runs on the IO
        // dispatcher and its result becomes status.
        runCatching { withContext(referralRepository.dispatchers.io, LoadSnapshot(referralRepository)) }
            .onSuccess { status ->
                hasLoaded = true
                stateHolder.value = stateHolder.value.copy(
                    status = status,
                    isLoading = false,
                    errorMessage = null
                )
            }
            .onFailure { error ->
                // The failure state is built from the snapshot taken before loading started.
                stateHolder.value = previous.copy(
                    isLoading = false,
                    errorMessage = error.message?.takeIf { error !is StatusFailure.Failure }
                        ?: "referral_status_load_failed"
                )
            }
    }
}
