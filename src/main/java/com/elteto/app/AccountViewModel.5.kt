package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficSyncState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    internal val dependencies: AccountDependencies,
) : ViewModel() {
    private val configuredEntitlementIds = accountEntitlementIds(dependencies.subscriptionRepository)
    internal val mutableUiState = MutableStateFlow(
        AccountUiState(
            menuItems = accountMenuItems(),
            perksSettings = perksSettingsSnapshot(),
            giftCodeRedeemEnabled = dependencies.giftCodeRepository.isRedeemEnabled,
        )
    )
    fun logout() {
        viewModelScope.launch {
            val state = dependencies.sessionRepository.sessionState.value
            // Only an authenticated session is logged out; any other state is a no-op.
            if (state !is SessionState.Authenticated) {
                return@launch
            }
            // The VPN must stop before any account data is cleared; if stopping fails, logout ends
            // here and nothing local is touched.
            if (!stopAccountSession()) {
                return@launch
            }
            try {
                // Uses the email captured before stopping, falling back to the profile email; the
                // hint holds only the masked form.
                dependencies.appPreferencesStore.setLoggedOutAccountEmailHint(
                    maskAccountEmail(state.email) ?: maskAccountEmail(mutableUiState.value.profile?.email),
                )
                dependencies.notificationCenterRepository.clear()
                dependencies.trafficSyncRepository.clear()
                dependencies.subscriptionRepository.clear()
                dependencies.vpnController.setTrafficExhaustionDisconnect(false)
                dependencies.vpnController.setPendingCompensation(false)
                dependencies.authRepository.logout()
                dependencies.completeSessionInvalidation()
                // The UI is reset only after every clear and the server logout succeed.
                mutableUiState.value = mutableUiState.value.copy(
                    profile = null,
                    traffic = TrafficSyncState(),
                    errorMessage = null,
                )
            } catch (cause: Exception) {
                // Coroutine cancellation is rethrown so it ends the job instead of showing up as
                // an error message.
                if (cause is CancellationException) throw cause
                // Steps that already ran are not undone; only the invalidation is marked failed
                // and the error shown.
                dependencies.failSessionInvalidation()
                mutableUiState.update {
                    it.copy(errorMessage = safeAccountFailureMessage(cause))
                }
            }
        }
    }

    // Returns true once the VPN session is stopped; otherwise reports the failure in the UI state.
    private suspend fun stopAccountSession(): Boolean {
        try {
            dependencies.stopForSessionInvalidation()
            return true
        } catch (cause: Exception) {
            if (cause is CancellationException) throw cause
            dependencies.failSessionInvalidation()
        }
        mutableUiState.update {
            it.copy(
                errorMessage = localized(
                    english = "Could not disconnect VPN. Please try again.",
                    arabic = "تعذر قطع اتصال VPN. يرجى المحاولة مرة أخرى.",
                    chinese = "断开失败，请重试",
                    persian = "قطع اتصال VPN ممکن نشد. دوباره تلاش کنید.",
                    turkish = "VPN bağlantısı kesilemedi. Lütfen tekrar deneyin.",
                ),
            )
        }
        return false
    }

}
