/*
 * Renders one localized Text label for the email-auth text buttons, picking the wording by the
 * integer variant and the language by the locale through pickLocalized.
 */
package app.auth2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.util.Locale

/**
 * Localized label of the email-auth text buttons: 0 changes the email,
 * 1 binds another email, any other variant contacts support.
 */
class ActionButtonContent(private val locale: Locale, private val variant: Int) : Content<RowScope> {
    @Composable
    override fun RowScope.render() {
        // AuthCardContent passes 0, 1 and 2, and 2 reaches the else branch, so a new variant needs
        // its own branch placed before else or it will show the support label.
        when (variant) {
            0 -> Text(
                text = pickLocalized(locale, "Change Email", "تغيير البريد الإلكتروني", "更换邮箱", "تغییر ایمیل", "E-postayı Değiştir"),
            )
            1 -> Text(
                text = pickLocalized(locale, "Use another email", "ربط بريد آخر", "绑定其他邮箱", "اتصال ایمیل دیگر", "Başka e-posta bağla"),
            )
            else -> Text(
                text = pickLocalized(locale, "Contact support", "تواصل مع الدعم", "联系客服", "تماس با پشتیبانی", "Destekle iletişime geç"),
            )
        }
    }
}
