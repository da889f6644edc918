package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.EmailLoginRequiredException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// The continueWithSameAccount action reports progress and failures to the UI state.
// Members used here but declared elsewhere in the class:
//   private fun localized(english: String, arabic: String, chinese: String, persian: String, turkish: String): String
//   suspend fun safeAccountFailureMessage(e: Throwable, snapshot: RequestSessionSnapshot? = null): String?
class AccountViewModel(private val dependencies: AccountDependencies) : ViewModel() {
    private val mutableUiState = MutableStateFlow(AccountUiState())

    fun continueWithSameAccount() {
        // Ignores repeat taps while an attempt is running.
        if (mutableUiState.value.isContinuingSameAccount) return
        viewModelScope.launch {
            // Drops any earlier error before the new attempt starts.
            mutableUiState.value = mutableUiState.value.copy(
                isContinuingSameAccount = true,
                accountActionError = null,
            )
            runCatching {
                dependencies.continueWithSameAccount()
            }.onFailure { error ->
                // Email login prompts are handled elsewhere and are not shown as an error here.
                if (error is EmailLoginRequiredException) return@onFailure
                // A null message becomes empty, matches neither phrase, and falls through to
                // safeAccountFailureMessage.
                val message = error.message.orEmpty()
                // Matches both the underscore code and the spaced phrase in any letter case.
                val deviceOwnerConflict =
                    message.contains("device_owner_conflict", ignoreCase = true) ||
                        message.contains("device owner conflict", ignoreCase = true)
                val safeError = if (deviceOwnerConflict) {
                    localized(
                        "This device is already linked to another account. Delete that account first or use another device.",
                        "هذا الجهاز مرتبط بحساب آخر. احذف ذلك الحساب أولًا أو استخدم جهازًا آخر.",
                        "此设备已绑定其他账号，请先删除账户或使用其他设备",
                        "این دستگاه به حساب دیگری متصل است. ابتدا آن حساب را حذف کن یا از دستگاه دیگری استفاده کن.",
                        "Bu cihaz başka bir hesaba bağlı. Önce o hesabı silin veya başka bir cihaz kullanın.",
                    )
                } else {
                    // This can return null, which leaves the error cleared.
                    safeAccountFailureMessage(error)
                }
                mutableUiState.value = mutableUiState.value.copy(
                    accountActionError = safeError,
                )
            }
            // Reached after success and after every failure, including the email-login case that
            // returns early from onFailure, because runCatching keeps the exception from leaving
            // the coroutine.
            mutableUiState.value = mutableUiState.value.copy(
                isContinuingSameAccount = false,
            )
        }
    }
}
