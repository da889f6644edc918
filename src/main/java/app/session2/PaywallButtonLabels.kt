/*
 * Provides Compose text labels for a RowScope content lambda, such as a Material3 Button's. Each
 * label picks one of five fixed translations for the given language through selectByLanguage. They
 * only render text, so the caller handles clicks.
 */
package app.session2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Every label passes its texts in the same order: English, Arabic, Chinese, Persian, Turkish. Keep
 * new labels in that order.
 */
@Composable
internal fun RowScope.ContactSupportLabel(language: Language) {
    Text(
        selectByLanguage(
            language,
            "Contact support",
            "تواصل مع الدعم",
            "联系客服",
            "تماس با پشتیبانی",
            "Destekle iletişime geç",
        ),
    )
}

@Composable
internal fun RowScope.ContinueLabel(language: Language) {
    Text(
        selectByLanguage(
            language,
            "Continue",
            "متابعة",
            "继续",
            "ادامه",
            "Devam",
        ),
    )
}

@Composable
internal fun RowScope.CancelLabel(language: Language) {
    Text(
        selectByLanguage(
            language,
            "Cancel",
            "إلغاء",
            "取消",
            "لغو",
            "İptal",
        ),
    )
}

@Composable
internal fun RowScope.OkLabel(language: Language) {
    Text(
        selectByLanguage(
            language,
            "OK",
            "حسناً",
            "知道了",
            "باشه",
            "Tamam",
        ),
    )
}

/**
 * This is the only full-sentence label here, but it is still plain text with no click handling of
 * its own.
 */
@Composable
internal fun RowScope.SignInLabel(language: Language) {
    Text(
        selectByLanguage(
            language,
            "Already have an account? Sign in",
            "لديك حساب بالفعل؟ سجّل الدخول",
            "已有账号？登录",
            "حساب دارید؟ وارد شوید",
            "Zaten hesabınız var mı? Giriş yapın",
        ),
    )
}
