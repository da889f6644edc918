package app.session2

import app.model.ReferralBindResult

/**
 * The defaults describe an idle form: empty code, no error, no cooldown.
 */
data class ReferralBindUiState(
    val code: String = "",
    val isLoading: Boolean = false,
    val errorMessage: RefreshBindingContinuation? = null,
    val isSuccess: Boolean = false,
    val successResult: ReferralBindResult? = null,
    val cooldownSecondsRemaining: Int = 0,
    val boundPendingRefresh: Boolean = false,
)
