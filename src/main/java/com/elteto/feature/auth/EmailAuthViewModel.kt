/*
 * Runs the email one-time-code sign-in and account-link screen as one state machine exposed
 * through a single StateFlow. The user enters an email, sendCode or resendCode asks the repository
 * for a code and moves the stage to ENTER_CODE, and submitCode verifies the six digits and stores
 * the result in completedAuth. Every change copies the current EmailAuthUiState, so each field
 * write keeps the others. Two countdown jobs tick resendSecondsRemaining and
 * rateLimitSecondsRemaining down once a second, and the send, resend and submit guards read those
 * counters.
 */
package com.elteto.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.AuthRateLimitedException
import com.elteto.core.auth.emailAuthHelpArticle
import com.elteto.core.model.EmailCodeDispatch
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.normalizeReferralCode
import com.elteto.core.model.resendSecondsRemaining
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The mode decides whether referral codes and startup values are used: referral edits, seeding and
 * the initial email and notice take effect only in LOGIN mode.
 */
class EmailAuthViewModel(
    private val dependencies: EmailAuthDependencies,
    private val mode: EmailAuthMode,
    initialReferralCode: String? = null,
    initialEmail: String? = null,
    initialNotice: EmailAuthMessage? = null
) : ViewModel() {
    /**
     * In any mode other than LOGIN, the state starts with an empty email and referral code and no
     * notice, whatever was passed in.
     */
    private val mutableUiState = MutableStateFlow(
        EmailAuthUiState(
            email = if (mode == EmailAuthMode.LOGIN) initialEmail?.trim().orEmpty() else "",
            referralCode = if (mode == EmailAuthMode.LOGIN) normalizeReferralCode(initialReferralCode).orEmpty() else "",
            infoMessage = if (mode == EmailAuthMode.LOGIN) initialNotice else null
        )
    )
    /**
     * Holds the last value written by seeding, not by typing, so seedReferralCode can tell a
     * seeded code from one the user entered.
     */
    private var lastSeededReferralCode: String? = normalizeReferralCode(initialReferralCode)
    val uiState: StateFlow<EmailAuthUiState> = mutableUiState.asStateFlow()
    /**
     * Each job handle is cancelled before it is replaced, so only one loop writes its counter at a
     * time.
     */
    private var rateLimitJob: Job? = null
    private var resendCountdownJob: Job? = null

    /**
     * The email is stored trimmed but not lowercased, and any shown error is cleared on each
     * keystroke.
     */
    fun updateEmail(value: String) {
        mutableUiState.value = mutableUiState.value.copy(
            email = value.trim(),
            errorMessage = null,
            errorHelpArticle = null
        )
    }

    fun updateCode(value: String) {
        // Keeps only the first six digits, so "12a 3456789" becomes "123456".
        val digits = value.filter(Char::isDigit).take(6)
        mutableUiState.value = mutableUiState.value.copy(
            code = digits,
            errorMessage = null,
            errorHelpArticle = null
        )
    }

    fun updateReferralCode(value: String) {
        if (mode != EmailAuthMode.LOGIN) return
        // The code is only uppercased here; it is normalized when verification completes, through
        // normalizedReferralCode.
        mutableUiState.value = mutableUiState.value.copy(
            referralCode = value.uppercase(),
            errorMessage = null,
            errorHelpArticle = null
        )
    }

    /**
     * Does nothing when normalizeReferralCode yields null for the value.
     */
    fun seedReferralCode(value: String?) {
        if (mode != EmailAuthMode.LOGIN) return
        val normalized = normalizeReferralCode(value) ?: return
        val currentValue = mutableUiState.value.referralCode
        // Overwrites only an empty field or one still holding the previous seeded code. If "ABC"
        // was seeded and the user typed "XYZ", a new seed is ignored; if the field still shows
        // "ABC", the new code replaces it.
        if (currentValue.isNotBlank() && currentValue != lastSeededReferralCode) return
        mutableUiState.value = mutableUiState.value.copy(referralCode = normalized)
        lastSeededReferralCode = normalized
    }

    /**
     * Returns to email entry and clears the code, messages and resend counter, which lets sendCode
     * pass its resend guard again. The rate-limit counter keeps running.
     */
    fun editEmail() {
        mutableUiState.value = mutableUiState.value.copy(
            stage = EmailAuthStage.ENTER_EMAIL,
            code = "",
            infoMessage = null,
            errorMessage = null,
            errorHelpArticle = null,
            resendSecondsRemaining = 0
        )
        // Without this cancel, the old loop would write resendSecondsRemaining back above zero on
        // its next tick.
        resendCountdownJob?.cancel()
    }

    fun sendCode() {
        // Blocks a first send while either countdown is active. validatedEmail may write an error
        // and return null.
        if (uiState.value.resendSecondsRemaining > 0 || uiState.value.rateLimitSecondsRemaining > 0) return
        val normalizedEmail = validatedEmail() ?: return
        // The loading state is set inside the coroutine, and the lowercased email replaces what
        // the user typed.
        viewModelScope.launch {
            mutableUiState.value = mutableUiState.value.copy(
                email = normalizedEmail,
                isLoading = true,
                infoMessage = null,
                errorMessage = null,
                errorHelpArticle = null
            )
            // On success the server's message is shown raw when present, otherwise the local "code
            // sent" text. On failure a rate limit takes over the error state first.
            runCatching {
                dependencies.authRepository.sendEmailCode(
                    email = normalizedEmail,
                    deviceId = dependencies.deviceIdProvider.currentDeviceId()
                )
            }.onSuccess { dispatch ->
                applyDispatch(
                    dispatch = dispatch,
                    message = dispatch.message?.let(EmailAuthMessage::Raw)
                        ?: codeSentMessage(normalizedEmail)
                )
            }.onFailure { throwable ->
                if (applyRateLimit(throwable)) return@onFailure
                // A non-null presentation supplies both the message (first) and the help article
                // (second). Otherwise a generic message is used, with an article chosen from the
                // throwable in send mode.
                val presentation = dependencies.failurePresentation(throwable)
                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    errorMessage = presentation?.first ?: localizedAuthMessage(
                        english = "Failed to send verification code.",
                        arabic = "تعذر إرسال رمز التحقق.",
                        chinese = "发送验证码失败。",
                        persian = "ارسال کد تأیید ناموفق بود.",
                        turkish = "Doğrulama kodu gönderilemedi."
                    ),
                    errorHelpArticle = if (presentation != null) {
                        presentation.second
                    } else {
                        emailAuthHelpArticle(throwable, verifyingCode = false)
                    }
                )
            }
        }
    }

    fun resendCode() {
        // Unlike sendCode, only the rate-limit counter is checked here, not the resend counter.
        if (uiState.value.rateLimitSecondsRemaining > 0) return
        val normalizedEmail = validatedEmail() ?: return
        viewModelScope.launch {
            mutableUiState.value = mutableUiState.value.copy(
                email = normalizedEmail,
                isLoading = true,
                infoMessage = null,
                errorMessage = null,
                errorHelpArticle = null
            )
            runCatching {
                // Unlike sendEmailCode, no device id is passed for a resend.
                dependencies.authRepository.resendEmailCode(normalizedEmail)
            }.onSuccess { dispatch ->
                applyDispatch(
                    dispatch = dispatch,
                    message = dispatch.message?.let(EmailAuthMessage::Raw)
                        ?: codeResentMessage(normalizedEmail)
                )
            }.onFailure { throwable ->
                if (applyRateLimit(throwable)) return@onFailure
                val presentation = dependencies.failurePresentation(throwable)
                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    errorMessage = presentation?.first ?: localizedAuthMessage(
                        english = "Failed to resend verification code.",
                        arabic = "تعذر إعادة إرسال رمز التحقق.",
                        chinese = "重新发送验证码失败。",
                        persian = "ارسال دوباره کد تأیید ناموفق بود.",
                        turkish = "Doğrulama kodu yeniden gönderilemedi."
                    ),
                    errorHelpArticle = if (presentation != null) {
                        presentation.second
                    } else {
                        emailAuthHelpArticle(throwable, verifyingCode = false)
                    }
                )
            }
        }
    }

    fun submitCode() {
        if (uiState.value.rateLimitSecondsRemaining > 0) return
        // The snapshot is taken once so that the validated email and the six-digit code both come
        // from the same state.
        val currentState = uiState.value
        val normalizedEmail = validatedEmail(currentState.email) ?: return
        // A wrong length shows an error without starting the coroutine or clearing loading.
        if (currentState.code.length != 6) {
            mutableUiState.value = currentState.copy(
                errorMessage = localizedAuthMessage(
                    english = "Enter the 6-digit verification code.",
                    arabic = "أدخل رمز التحقق المكوّن من 6 أرقام.",
                    chinese = "请输入 6 位验证码。",
                    persian = "کد تأیید 6 رقمی را وارد کنید.",
                    turkish = "6 haneli doğrulama kodunu girin."
                ),
                errorHelpArticle = null
            )
            return
        }
        viewModelScope.launch {
            // Copies from the snapshot rather than the live value, so the state the request used
            // is what the screen shows while loading.
            mutableUiState.value = currentState.copy(
                email = normalizedEmail,
                isLoading = true,
                errorMessage = null,
                errorHelpArticle = null
            )
            runCatching {
                // The device id and app version are read inside runCatching, so a failure in
                // either provider goes through the same failure handling as the request.
                dependencies.authRepository.verifyEmailCode(
                    email = normalizedEmail,
                    code = currentState.code,
                    deviceId = dependencies.deviceIdProvider.currentDeviceId(),
                    appVersion = dependencies.appVersionProvider.appVersion()
                )
            }.onSuccess { verification ->
                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    completedAuth = EmailAuthCompletion(
                        verificationResult = verification,
                        referralCode = normalizedReferralCode()
                    ),
                    infoMessage = if (mode == EmailAuthMode.LINK) {
                        localizedAuthMessage(
                            english = "Account linked.",
                            arabic = "تم ربط الحساب.",
                            chinese = "账户已绑定。",
                            persian = "حساب متصل شد.",
                            turkish = "Hesap bağlandı."
                        )
                    } else {
                        localizedAuthMessage(
                            english = "Signed in.",
                            arabic = "تم تسجيل الدخول.",
                            chinese = "已登录。",
                            persian = "ورود انجام شد.",
                            turkish = "Giriş yapıldı."
                        )
                    }
                )
            }.onFailure { throwable ->
                if (applyRateLimit(throwable, blockResend = false)) return@onFailure
                // The device-owner conflict is tested before the guest-merge failure. Neither
                // branch sets errorHelpArticle, so it stays null from the loading update.
                when {
                    isDeviceOwnerConflict(throwable) -> {
                        mutableUiState.value = mutableUiState.value.copy(
                            isLoading = false,
                            errorMessage = localizedAuthMessage(
                                english = "This device is already linked to another account. Delete that account first or use another device.",
                                arabic = "هذا الجهاز مرتبط بحساب آخر. احذف ذلك الحساب أولًا أو استخدم جهازًا آخر.",
                                chinese = "此设备已绑定其他账号，请先删除账户或使用其他设备",
                                persian = "این دستگاه به حساب دیگری متصل است. ابتدا آن حساب را حذف کن یا از دستگاه دیگری استفاده کن.",
                                turkish = "Bu cihaz başka bir hesaba bağlı. Önce o hesabı silin veya başka bir cihaz kullanın."
                            )
                        )
                    }
                    isGuestMergeFailed(throwable) -> {
                        mutableUiState.value = mutableUiState.value.copy(
                            isLoading = false,
                            errorMessage = localizedAuthMessage(
                                english = "Sign-in failed. Please try again later or contact support.",
                                arabic = "فشل تسجيل الدخول. حاول لاحقًا أو تواصل مع الدعم.",
                                chinese = "登录失败，请稍后重试或联系客服",
                                persian = "ورود ناموفق بود. بعداً دوباره تلاش کن یا با پشتیبانی تماس بگیر.",
                                turkish = "Giriş başarısız. Daha sonra tekrar deneyin veya destekle iletişime geçin."
                            )
                        )
                    }
                    else -> {
                        // The fallback help article is chosen with verifyingCode set to true,
                        // unlike the send and resend paths.
                        val presentation = dependencies.failurePresentation(throwable)
                        mutableUiState.value = mutableUiState.value.copy(
                            isLoading = false,
                            errorMessage = presentation?.first ?: localizedAuthMessage(
                                english = "Verification failed.",
                                arabic = "فشل التحقق.",
                                chinese = "验证失败。",
                                persian = "تأیید ناموفق بود.",
                                turkish = "Doğrulama başarısız oldu."
                            ),
                            errorHelpArticle = if (presentation != null) {
                                presentation.second
                            } else {
                                emailAuthHelpArticle(throwable, verifyingCode = true)
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Reads the live referral field at completion time, so edits made during verification are
     * included.
     */
    private fun normalizedReferralCode(): String? = normalizeReferralCode(uiState.value.referralCode)

    private fun validatedEmail(value: String = mutableUiState.value.email): String? {
        val normalized = value.trim().lowercase()
        if (!isValidEmailAddress(normalized)) {
            // When validation fails, this error write is the caller's only visible effect, because
            // each caller returns on null.
            mutableUiState.value = mutableUiState.value.copy(
                errorMessage = localizedAuthMessage(
                    english = "Enter a valid email address.",
                    arabic = "أدخل عنوان بريد إلكتروني صالحًا.",
                    chinese = "请输入有效的邮箱。",
                    persian = "یک آدرس ایمیل معتبر وارد کنید.",
                    turkish = "Geçerli bir e-posta adresi girin."
                ),
                errorHelpArticle = null
            )
            return null
        }
        return normalized
    }

    /**
     * The email in the text is the normalized one passed by sendCode.
     */
    private fun codeSentMessage(email: String): EmailAuthMessage.Localized = localizedAuthMessage(
        english = "Verification code sent to $email.",
        arabic = "تم إرسال رمز التحقق إلى $email.",
        chinese = "验证码已发送到 $email",
        persian = "کد تأیید به $email ارسال شد.",
        turkish = "Doğrulama kodu $email adresine gönderildi."
    )

    /**
     * Used only when the resend dispatch carries no server message.
     */
    private fun codeResentMessage(email: String): EmailAuthMessage.Localized = localizedAuthMessage(
        english = "A new verification code is on the way to $email.",
        arabic = "رمز تحقق جديد في الطريق إلى $email.",
        chinese = "新的验证码正在发送到 $email",
        persian = "کد تأیید جدید در حال ارسال به $email است.",
        turkish = "$email adresine yeni bir doğrulama kodu gönderiliyor."
    )

    /**
     * Both successful send and resend finish here: the stage moves to ENTER_CODE and the resend
     * counter starts from the dispatch.
     */
    private fun applyDispatch(
        dispatch: EmailCodeDispatch,
        message: EmailAuthMessage
    ) {
        // This value is written to state before the countdown starts, so the guards see it at
        // once.
        val retryAfterSeconds = dispatch.resendSecondsRemaining()
        mutableUiState.value = mutableUiState.value.copy(
            isLoading = false,
            errorMessage = null,
            infoMessage = message,
            errorHelpArticle = null,
            stage = EmailAuthStage.ENTER_CODE,
            resendSecondsRemaining = retryAfterSeconds
        )
        // A value of zero or less only cancels any running resend loop and leaves the counter at
        // that value.
        startResendCountdown(retryAfterSeconds)
    }

    private fun applyRateLimit(
        throwable: Throwable,
        blockResend: Boolean = true,
    ): Boolean {
        // Any other throwable returns false, and the caller goes on to its own error handling.
        val rateLimited = throwable as? AuthRateLimitedException ?: return false
        // A missing retry value becomes 60; others are clamped, so 0 becomes 1 and 7200 becomes
        // 3600.
        val retryAfterSeconds = (rateLimited.retryAfterSeconds ?: 60L).coerceIn(1L, 3600L).toInt()
        mutableUiState.value = mutableUiState.value.copy(
            isLoading = false,
            errorMessage = localizedAuthMessage(
                english = "Too many attempts. Please wait $retryAfterSeconds seconds and try again.",
                arabic = "محاولات كثيرة جدًا. انتظر $retryAfterSeconds ثانية ثم حاول مرة أخرى.",
                chinese = "请求过于频繁，请在 $retryAfterSeconds 秒后重试。",
                persian = "تلاش\u200cهای زیاد. $retryAfterSeconds ثانیه صبر کنید و دوباره تلاش کنید.",
                turkish = "Çok fazla deneme. $retryAfterSeconds saniye bekleyip tekrar deneyin."
            ),
            errorHelpArticle = HelpArticle.OTP_NOT_RECEIVED
        )
        // The default of true lets send and resend failures also lock resending for the same
        // period.
        if (blockResend) {
            startResendCountdown(retryAfterSeconds)
        }
        // This countdown always starts, and it blocks sendCode, resendCode and submitCode until it
        // reaches zero.
        startRateLimitCountdown(retryAfterSeconds)
        return true
    }

    private fun startRateLimitCountdown(initialSeconds: Int) {
        // Cancelling first makes a newer limit replace the old countdown instead of two loops
        // racing.
        rateLimitJob?.cancel()
        rateLimitJob = viewModelScope.launch {
            var remaining = initialSeconds
            while (remaining > 0) {
                // With 3 seconds this writes 3, 2 and 1 about one second apart, then writes 0
                // after roughly three seconds.
                mutableUiState.value = mutableUiState.value.copy(rateLimitSecondsRemaining = remaining)
                delay(1_000)
                remaining -= 1
            }
            // Cancellation skips this final write, so a cancelled loop leaves its last value.
            mutableUiState.value = mutableUiState.value.copy(rateLimitSecondsRemaining = 0)
        }
    }

    private fun startResendCountdown(initialSeconds: Int) {
        resendCountdownJob?.cancel()
        // The previous loop is cancelled even when no new one starts, which stops stale ticks
        // after a zero-second dispatch.
        if (initialSeconds <= 0) return
        resendCountdownJob = viewModelScope.launch {
            var remaining = initialSeconds
            while (remaining > 0) {
                // Each tick overwrites only the resend counter, keeping other fields set
                // meanwhile.
                mutableUiState.value = mutableUiState.value.copy(resendSecondsRemaining = remaining)
                delay(1_000)
                remaining -= 1
            }
            // Reaching zero reopens sendCode, as long as the rate-limit counter is also zero.
            mutableUiState.value = mutableUiState.value.copy(resendSecondsRemaining = 0)
        }
    }
}
