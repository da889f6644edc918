/*
 * Resends the code to one email address: it marks loading and clears old messages, calls the
 * repository, then passes a success to the view model's code-entry step with the server's message
 * or a default text. A failure goes to rate-limit handling first, then to a resolved or generic
 * error.
 */
package app.auth2

import app.main.helpArticleFor

class ResendCodeAction(
    private val viewModel: EmailAuthViewModel,
    private val email: String,
) {
    suspend operator fun invoke() {
        viewModel.uiState.value = viewModel.uiState.value.copy(
            isLoading = true,
            errorMessage = null, errorHelpArticle = null, infoMessage = null, email = email,
        )
        viewModel.deps.runCatching { authRepository.resendCode(email) }.fold(
            onSuccess = { r -> viewModel.showCodeEntry(r, r.message?.let(UiMessage::Raw) ?: UiMessage.Localized("A new verification code is on the way to $email.", "رمز تحقق جديد في الطريق إلى $email.", "新的验证码正在发送到 $email", "کد تأیید جدید در حال ارسال به $email است.", "$email adresine yeni bir doğrulama kodu gönderiliyor.")) },
            onFailure = { ex ->
                if (!viewModel.handleRateLimit(ex, isRequest = true)) {
                    // A non-null pair from the resolver supplies both the message and the help
                    // article.
                    val resolved = viewModel.deps.errorMessageResolver(ex)
                    // State is read again after the call, so fields changed while it ran are kept.
                    val state = viewModel.uiState.value
                    // The resolver's help article is used even when it is null; helpArticleFor is
                    // consulted only when nothing resolved.
                    val helpArticle = if (resolved != null) resolved.second else helpArticleFor(ex, false)
                    val message = resolved?.first ?: UiMessage.Localized("Failed to resend verification code.", "تعذر إعادة إرسال رمز التحقق.", "重新发送验证码失败。", "ارسال دوباره کد تأیید ناموفق بود.", "Doğrulama kodu yeniden gönderilemedi.")
                    viewModel.uiState.value = state.copy(isLoading = false, errorMessage = message, errorHelpArticle = helpArticle)
                }
            },
        )
    }
}
