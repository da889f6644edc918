package com.elteto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elteto.feature.auth.EmailAuthMessage

/**
 * The banner never hides itself; the caller owns its visibility and must clear it in onDismiss.
 */
@Composable
fun SessionStopFailedNotice(
    appLanguage: AppLanguage,
    onDismiss: () -> Unit,
) {
    Surface(
        color = MaterialTheme.colorScheme.errorContainer,
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
            .testTag("elteto.session.stop_failed"),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = appLocalizedString(
                    appLanguage,
                    english = "Could not disconnect VPN. Please try again.",
                    arabic = "تعذر قطع اتصال VPN. يرجى المحاولة مرة أخرى.",
                    chinese = "断开失败，请重试",
                    persian = "قطع اتصال VPN ممکن نشد. دوباره تلاش کنید.",
                    turkish = "VPN bağlantısı kesilemedi. Lütfen tekrar deneyin.",
                ),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("elteto.session.stop_failed.dismiss"),
            ) {
                  dismissLabel(appLanguage)
            }
        }
    }
}

fun loginRequiredNotice(reason: String): EmailAuthMessage.Localized {
    // Only the exact string "session_expired" selects the expiry text; any other reason, including
    // an empty or differently cased one, gets the linked-account message.
    return if (reason == "session_expired") {
        EmailAuthMessage.Localized(
            english = "Your session has expired. Please sign in again.",
            arabic = "انتهت صلاحية تسجيل دخولك. يرجى تسجيل الدخول مرة أخرى.",
            chinese = "登录已过期，请重新登录。",
            persian = "نشست شما منقضی شده است. لطفاً دوباره وارد شوید.",
            turkish = "Oturumunuzun süresi doldu. Lütfen tekrar giriş yapın.",
        )
    } else {
        EmailAuthMessage.Localized(
            english = "This device is linked to an email account. Sign in with an email code to continue.",
            arabic = "هذا الجهاز مرتبط بحساب بريد إلكتروني. سجّل الدخول برمز البريد للمتابعة.",
            chinese = "此设备已关联邮箱账号，请使用邮箱验证码登录后继续。",
            persian = "این دستگاه به یک حساب ایمیل متصل است. برای ادامه با کد ایمیل وارد شوید.",
            turkish = "Bu cihaz bir e-posta hesabına bağlı. Devam etmek için e-posta koduyla giriş yapın.",
        )
    }
}
