/*
 * Requests the first code for an email address, tagged with the device id, and routes the result
 * like the resend action. Success opens code entry with the server's message or a default text.
 * Failure tries rate-limit handling, then a resolved or generic error.
 */
package app.auth2

import app.main.helpArticleFor

class SendCodeAction(private val viewModel: EmailAuthViewModel, private val email: String) {
    suspend operator fun invoke() {
        // Clearing all three messages first keeps a stale notice from showing beside the new
        // result.
        viewModel.uiState.value = viewModel.uiState.value.copy(
            isLoading = true,
            errorMessage = null,
            errorHelpArticle = null,
            infoMessage = null,
            email = email,
        )
        // With deps as receiver, an exception from deviceIdProvider.get() also lands in onFailure.
        viewModel.deps.runCatching {
            authRepository.sendCode(email, deviceIdProvider.get())
        }.fold(
            onSuccess = { r -> viewModel.showCodeEntry(r, r.message?.let(UiMessage::Raw) ?: UiMessage.Localized("Verification code sent to $email.", "تم إرسال رمز التحقق إلى $email.", "验证码已发送到 $email", "کد تأیید به $email ارسال شد.", "Doğrulama kodu $email adresine gönderildi.")) },
            onFailure = { ex ->
                if (!viewModel.handleRateLimit(ex, isRequest = true)) {
                    val resolved = viewModel.deps.errorMessageResolver(ex)
                    val state = viewModel.uiState.value
                    val helpArticle = if (resolved != null) resolved.second else helpArticleFor(ex, false)
                    val message = resolved?.first ?: UiMessage.Localized("Failed to send verification code.", "تعذر إرسال رمز التحقق.", "发送验证码失败。", "ارسال کد تأیید ناموفق بود.", "Doğrulama kodu gönderilemedi.")
                    // Loading is cleared only here.
                    viewModel.uiState.value = state.copy(isLoading = false, errorMessage = message, errorHelpArticle = helpArticle)
                }
            },
        )
    }
}
