/*
 * Fills a card column with a title and three bullets about what the app does not do. It follows
 * the same pattern as the card listing what the app uses. Each text comes from localizedString
 * with five variants and goes to Text for the title or to EntryBullet for each statement, drawn in
 * call order. Calling the object through invoke fills the given column.
 */
package com.elteto.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

/** Card content listing what the app does not do. */
internal object `ComposableSingletons$EntryScreensKt$2` {
    @Composable
    operator fun invoke(eltetoCard: ColumnScope) {
        val title = localizedString(
            "What Pekpik does not do",
            "ما الذي لا يفعله Pekpik",
            "Pekpik 不会做什么",
            "Pekpik چه کاری نمی\u200cکند",
            "Pekpik neleri yapmaz"
        )
        // This uses the same color and titleLarge style as the companion card, so the two cards
        // look alike.
        Text(
            text = title,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
        val noSocialLogin = localizedString(
            "No social login dependency.",
            "لا يعتمد على تسجيل الدخول الاجتماعي.",
            "不依赖社交登录。",
            "وابستگی به ورود اجتماعی ندارد.",
            "Sosyal giriş bağımlılığı yoktur."
        )
        EntryBullet(noSocialLogin)
        val noSignUp = localizedString(
            "No sign-up or password needed.",
            "لا حاجة إلى التسجيل أو كلمة مرور.",
            "不需要注册或设置密码。",
            "نیازی به ثبت\u200cنام یا رمز عبور نیست.",
            "Kayıt veya parola gerekmez."
        )
        EntryBullet(noSignUp)
        // The acronym VPN is kept as is in all five language variants.
        val noBackground = localizedString(
            "No background collection unrelated to VPN operation.",
            "لا يوجد جمع بيانات في الخلفية لا يرتبط بتشغيل VPN.",
            "不会收集与 VPN 运行无关的后台数据。",
            "هیچ جمع\u200cآوری پس\u200cزمینه\u200cای که بی\u200cربط به VPN باشد انجام نمی\u200cشود.",
            "VPN çalışmasıyla ilgisiz arka plan toplama yoktur."
        )
        EntryBullet(noBackground)
    }
}
