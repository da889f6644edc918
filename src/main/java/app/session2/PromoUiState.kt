/*
 * Holds the promo screen's status, input, progress flags, outcome and cooldown; the defaults
 * describe an idle screen with an empty code.
 */
package app.session2

import app.model.PromoStatus

data class PromoUiState(
    val status: PromoStatus? = null,
    val code: String = "",
    val isLoadingStatus: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val successState: PromoRedeemSuccessState? = null,
    val submittingInputMethod: ConnectionTrigger? = null,
    val cooldownSecondsRemaining: Int = 0,
)
