/*
 * Runs email one-time-code sign-in. One MutableStateFlow of EmailAuthUiState is exposed read-only,
 * and every action writes a copied value into it. verifyCode checks the email and the
 * six-character code, then calls the repository in viewModelScope and stores either completedAuth
 * or an error. Rate-limit failures go through handleRateLimit, which posts a localized wait
 * message and counts rateLimitSecondsRemaining down each second, blocking verification until it
 * reaches zero. Each countdown keeps its job so it can be cancelled before restarting.
 */
package app.auth2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.RateLimitException
import app.model.EmailCodeDispatch
import app.model.NoticeAction
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Drives the Email OTP authentication flow.
 */
internal class EmailAuthViewModel(
    private val dependencies: EmailAuthDependencies,
    private val mode: AuthMode,
    initialReferralCode: String?,
    initialEmail: String?,
    initialInfoMessage: UiMessage?,
) : ViewModel() {
    /**
     * Only LOGIN mode keeps the passed email, referral code and info message; other modes start
     * blank. Every mode starts at ENTER_EMAIL with no countdown and no loading.
     */
    private val uiState = MutableStateFlow(
        EmailAuthUiState(
            email = if (mode == AuthMode.LOGIN) initialEmail.orEmpty().trim() else "",
            code = "",
            referralCode = if (mode == AuthMode.LOGIN) initialReferralCode.uppercaseTrimmedOrNull().orEmpty() else "",
            stage = AuthStage.ENTER_EMAIL,
            resendSecondsRemaining = 0,
            rateLimitSecondsRemaining = 0,
            isLoading = false,
            infoMessage = if (mode == AuthMode.LOGIN) initialInfoMessage else null,
        )
    )

    /**
     * Holds the same normalized referral code as the initial state and becomes the completion's
     * referralCode.
     */
    private var prefillEmail: String? = initialReferralCode.uppercaseTrimmedOrNull()
    val state: StateFlow<EmailAuthUiState> = uiState.asStateFlow()
    private var resendJob: Job? = null
    private var rateLimitJob: Job? = null
    private var verifyJob: Job? = null

    fun verifyCode() {
        // Stop repeated submissions while rate-limit is active.
        if (state.value.rateLimitSecondsRemaining > 0) return
        // While a verify is still running, a second tap does nothing.
        if (verifyJob?.isActive == true) return

        // The request uses this snapshot, so edits made while it runs are not sent.
        val current = state.value
        val normalizedEmail = validateEmail(current.email) ?: return
        if (current.code.length != 6) {
            uiState.value = current.copy(
                errorMessage = Localized(
                    english = "Enter the 6-digit verification code.",
                    arabic = "أدخل رمز التحقق المكوّن من 6 أرقام.",
                    chinese = "请输入 6 位验证码。",
                    persian = "کد تأیید 6 رقمی را وارد کنید.",
                    turkish = "6 haneli doğrulama kodunu girin.",
                ),
                errorHelpArticle = null,
            )
            return
        }

        verifyJob = viewModelScope.launch {
            uiState.update { it.copy(isLoading = true, errorMessage = null, errorHelpArticle = null) }
            try {
                val result = dependencies.authRepository.verifyEmailCode(
                    email = normalizedEmail,
                    code = current.code,
                    deviceId = dependencies.deviceIdProvider.getDeviceId(),
                )
                uiState.update { it.copy(completedAuth = EmailAuthCompletion(result, prefillEmail)) }
            } catch (t: Throwable) {
                // Cancellation is rethrown so the coroutine ends when viewModelScope is cleared,
                // instead of showing up as an error.
                if (t is CancellationException) throw t
                // Other failures show their raw message, or empty text when the message is null.
                if (!handleRateLimit(t, startCountdown = false)) {
                    uiState.update { it.copy(errorMessage = Raw(t.message.orEmpty())) }
                }
            } finally {
                // Runs on every exit, so isLoading cannot stay true after the request ends.
                uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    private fun handleRateLimit(t: Throwable, startCountdown: Boolean): Boolean {
        val rateLimit = t as? RateLimitException ?: return false
        // A missing retry-after means 60 seconds, and the result is clamped to 1..3600, so 0
        // becomes 1 and 7200 becomes 3600.
        val seconds = (rateLimit.retryAfterSeconds ?: 60L).coerceIn(1L, 3600L).toInt()
        uiState.value = uiState.value.copy(
            isLoading = false,
            errorMessage = Localized(
                english = "Too many attempts. Please wait $seconds seconds and try again.",
                arabic = "محاولات كثيرة جدًا. انتظر $seconds ثانية ثم حاول مرة أخرى.",
                chinese = "请求过于频繁，请在 $seconds 秒后重试。",
                persian = "تلاش\u200cهای زیاد. $seconds ثانیه صبر کنید و دوباره تلاش کنید.",
                turkish = "Çok fazla deneme. $seconds saniye bekleyip tekrar deneyin.",
            ),
            errorHelpArticle = NoticeAction.OTP_NOT_RECEIVED,
        )
        if (startCountdown) startResendCountdown(seconds)
        rateLimitJob?.cancel()
        rateLimitJob = viewModelScope.launch {
            var remaining = seconds
            // Publishes before each one-second delay, so for 3 the UI shows 3, 2, 1, then 0.
            while (remaining > 0) {
                uiState.update { it.copy(rateLimitSecondsRemaining = remaining) }
                delay(1_000)
                remaining -= 1
            }
            uiState.update { it.copy(rateLimitSecondsRemaining = 0) }
        }
        return true
    }

    private fun startResendCountdown(seconds: Int) {
        // Cancels even when seconds is zero so a stale timer stops. Values are published after
        // each delay, so the caller must set the start value.
        resendJob?.cancel()
        if (seconds <= 0) return
        resendJob = viewModelScope.launch {
            var remaining = seconds
            while (remaining > 0) {
                delay(1_000)
                remaining -= 1
                uiState.update { it.copy(resendSecondsRemaining = remaining) }
            }
        }
    }

    private fun showCodeEntry(result: EmailCodeDispatch, successMessage: UiMessage?) {
        val now = System.currentTimeMillis()
        // Rounds down and never goes negative: 4,500 ms ahead gives 4, while a past time gives 0
        // and no countdown.
        val remaining = result.resendAtEpochMillis
            ?.let { resendAt -> ((resendAt - now).coerceAtLeast(0L) / 1_000L).toInt() }
            ?: 0
        uiState.value = uiState.value.copy(
            stage = AuthStage.ENTER_CODE,
            resendSecondsRemaining = remaining,
            isLoading = false,
            infoMessage = successMessage,
            errorMessage = null,
            errorHelpArticle = null,
        )
        startResendCountdown(remaining)
    }

    private fun validateEmail(email: String): String? {
        // Lowercasing with Locale.ROOT keeps the result independent of the device language; on
        // failure an error is posted and null is returned.
        val normalizedEmail = email.trim().lowercase(Locale.ROOT)
        if (!EmailValidator.isValidEmail(normalizedEmail)) {
            uiState.value = uiState.value.copy(
                errorMessage = Localized(
                    english = "Enter a valid email address.",
                    arabic = "أدخل عنوان بريد إلكتروني صالحًا.",
                    chinese = "请输入有效的邮箱。",
                    persian = "یک آدرس ایمیل معتبر وارد کنید.",
                    turkish = "Geçerli bir e-posta adresi girin.",
                ),
                errorHelpArticle = null,
            )
            return null
        }
        return normalizedEmail
    }

}
