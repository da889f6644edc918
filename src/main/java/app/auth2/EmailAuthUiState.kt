package app.auth2

import app.auth.ApiClient
import app.model.NoticeAction

/**
 * UI state for the email-OTP wizard. Held in a [StateFlow] inside [EmailAuthViewModel].
 *
 * @property email         current email input / where the code was sent
 * @property code          current code input
 * @property referralCode  optional referral code input
 * @property stage         current wizard stage
 * @property resendSecondsRemaining resend cooldown remaining, or 0
 * @property rateLimitSecondsRemaining rate-limit wait remaining, or 0
 * @property isLoading     an async call is in flight
 * @property infoMessage   localized informational message
 * @property errorMessage  localized error message
 * @property errorHelpArticle help article for the current error
 * @property completedAuth [AuthResult.SignedIn] once auth completed
 * @property guestDirectPurchaseBlock guest direct-purchase block, if any
 */
data class EmailAuthUiState(
    val email: String = "",
    val code: String = "",
    val referralCode: String = "",
    val stage: AuthStage = AuthStage.EMAIL_INPUT,
    val resendSecondsRemaining: Int = 0,
    val rateLimitSecondsRemaining: Int = 0,
    val isLoading: Boolean = false,
    val infoMessage: UiMessage? = null,
    val errorMessage: UiMessage? = null,
    val errorHelpArticle: NoticeAction? = null,
    val completedAuth: AuthResult.SignedIn? = null,
    val guestDirectPurchaseBlock: ApiClient? = null,
)
