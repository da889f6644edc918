/*
 * Supplies the text for the email sign-in buttons from shared UI state and a locale. Both
 * composables read uiState.value during composition, so Compose redraws them when the state
 * changes. Each label comes from pickLocalized, given five strings in the same order as the
 * Localized fields: English, Arabic, Chinese, Persian, Turkish.
 */
package app.auth2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import java.util.Locale

internal class SubmitButtonContent(
    private val locale: Locale,
    private val uiState: State<EmailAuthUiState>,
) {
    @Composable
    fun RowScope.ButtonContent() {
        // The main button sends the code on ENTER_EMAIL and verifies it on ENTER_CODE.
        val text = when (uiState.value.stage) {
            AuthStage.ENTER_EMAIL -> pickLocalized(
                locale,
                "Send Code",
                "إرسال الرمز",
                "发送验证码",
                "ارسال کد",
                "Kod Gönder",
            )

            AuthStage.ENTER_CODE -> pickLocalized(
                locale,
                "Verify and Continue",
                "تحقق وتابع",
                "验证并继续",
                "تأیید و ادامه",
                "Doğrula ve Devam Et",
            )
        }
        Text(text, fontWeight = t1.k.y)
    }

    @Composable
    fun RowScope.TextButtonContent() {
        // Shows a countdown, e.g. "Resend in 12s", while seconds remain, and plain "Resend" once
        // it reaches zero.
        val seconds = uiState.value.resendSecondsRemaining
        Text(
            if (seconds > 0) {
                pickLocalized(
                    locale,
                    "Resend in ${seconds}s",
                    "إعادة الإرسال خلال ${seconds}ث",
                    "$seconds 秒后重发",
                    "ارسال دوباره تا ${seconds}ث",
                    "$seconds sn sonra tekrar gönder",
                )
            } else {
                pickLocalized(
                    locale,
                    "Resend",
                    "إعادة الإرسال",
                    "重新发送",
                    "ارسال دوباره",
                    "Yeniden Gönder",
                )
            },
        )
    }
}
