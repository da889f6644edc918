/*
 * Keeps the promo-redeem screen state in a StateFlow of RedeemUiState. refreshPromoStatus loads
 * the promo status and syncs the active promo into SubscriptionRepository. It may then quietly
 * redeem a pending code before publishing the status. redeemCode redeems a code the user typed,
 * saves and syncs its expiry, and then reloads the status. Every state change copies the current
 * flow value, so fields that other steps set in the meantime are kept.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.PromoRepository
import app.billing.SubscriptionRepository
import app.model.PromoStatus
import app.prefs.UserPreferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ReferralViewModel(
    private val promoRepository: PromoRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val userPreferences: UserPreferences,
) : ViewModel() {

    private var promoStatusLoaded = false
    private var redeemJob: Job? = null

    private val _uiState = MutableStateFlow(RedeemUiState())

    // Cached so we never re-submit the same pending code.
    private val promoSubmittedCodes = mutableSetOf<String>()

    val uiState: StateFlow<RedeemUiState> = _uiState.asStateFlow()

    fun refresh() {
        viewModelScope.launch { refreshPromoStatus() }
    }

    suspend fun refreshPromoStatus() {
        // A call made while a load is already in progress returns at once, so loads never overlap.
        if (_uiState.value.isLoadingStatus) return
        val current = _uiState.value
        _uiState.value = current.copy(isLoadingStatus = true)
        val statusResult = runCatching { promoRepository.status() }
        // On success, the loading flag stays true while the promo sync and the auto-redeem run.
        // Refreshes made during that time therefore return early. Status and flag are published
        // together at the end.
        statusResult.fold(
            onSuccess = { status ->
                promoStatusLoaded = true
                subscriptionRepository.syncPromo(status.activePromo)
                maybeAutoRedeemPending(status)
                _uiState.value = _uiState.value.copy(status = status, isLoadingStatus = false, redeemError = null)
            },
            onFailure = { error ->
                // The failure state is built from the live state at the time the load failed.
                _uiState.value = _uiState.value.copy(
                    isLoadingStatus = false,
                    redeemError = error.message ?: "promo_status_load_failed",
                )
            },
        )
    }

    /**
     * Silently redeems the pending code from the promo status if there's no
     * active promo and the user doesn't already have access (skips otherwise).
     * A code that fails to redeem may be submitted again later.
     */
    suspend fun maybeAutoRedeemPending(status: PromoStatus) {
        val pending = status.pendingSummary ?: return
        if (status.activePromo != null) return
        // Reads the subscription state once, and uses only its hasAccess flag.
        val subscribed = subscriptionRepository.stateFlow.first().let { it.hasAccess }
        if (subscribed) return
        // add returns false when the id is already in the set, so a pending id already in flight
        // or already redeemed is skipped. It is added before the network call, so a second call
        // made meanwhile also skips it.
        if (!promoSubmittedCodes.add(pending.id)) return
        // The result of a successful auto-redeem is not used here. The caller publishes the
        // freshly loaded status afterwards.
        runCatching { promoRepository.redeem(pending.id) }
            .onFailure { promoSubmittedCodes.remove(pending.id) }
    }

    fun redeemCode(code: String, source: RedeemSource) {
        val current = _uiState.value
        // Ignored while a redeem is in progress or while the verify cooldown is above zero.
        if (current.isRedeeming || current.verifyCooldownSeconds > 0) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isRedeeming = true,
                redeemError = null,
                redeemMessage = null,
            )
            runCatching { promoRepository.redeem(code) }
                .onSuccess { result ->
                    userPreferences.setActivePromoEndsAt(result.expiresAt)
                    subscriptionRepository.syncPromo(result.expiresAt)
                    _uiState.value = _uiState.value.copy(
                        isRedeeming = false,
                        redeemMessage = result.message,
                        redeemError = null,
                    )
                    // Reloads the status after the redeem flags are cleared. If a status load is
                    // already running, this call returns without doing anything.
                    refreshPromoStatus()
                }
                .onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isRedeeming = false,
                        redeemError = error.message ?: "redeem_failed",
                    )
                }
        }
    }
}
