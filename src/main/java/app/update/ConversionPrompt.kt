/*
 * Shows a full-width card that nudges the user toward premium, with a title chosen by the kind of
 * connection prompt. The title is resolved first from the prompt type and then handed, with both
 * callbacks, to DirectConversionPrompt inside UiComponents.PromptCard. The composable keeps no
 * state of its own and only forwards the upgrade and dismiss taps to the caller.
 */
package app.update

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.session2.ConnectPromptType
import app.session2.Localization
import app.main.UiComponents

@Composable
fun ConversionPrompt(
    kind: ConnectPromptType,
    onOpenPremium: () -> Unit,
    onDismiss: () -> Unit,
) {
    // GRACE_PERIOD and the two quota types each get their own five-way localized title, and any
    // other ConnectPromptType falls through to the else branch with a generic premium title.
    val title = when (kind) {
        ConnectPromptType.GRACE_PERIOD -> Localization.localizedText(
            "Connection secured",
            "تم تأمين الاتصال",
            "连接已建立",
            "اتصال برقرار شد",
            "Bağlantı güvenli",
        )
        ConnectPromptType.QUOTA_THRESHOLD_80 -> Localization.localizedText(
            "80% of free traffic used",
            "تم استخدام 80٪ من البيانات المجانية",
            "免费流量已使用 80%",
            "۸۰٪ ترافیک رایگان مصرف شد",
            "Ücretsiz trafiğin %80'i kullanıldı",
        )
        ConnectPromptType.QUOTA_RUNOUT_NEAR -> Localization.localizedText(
            "Free traffic is nearly used",
            "البيانات المجانية قاربت على النفاد",
            "免费流量即将用完",
            "ترافیک رایگان رو به پایان است",
            "Ücretsiz trafik bitmek üzere",
        )
        else -> Localization.localizedText(
            "Premium",
            "Premium",
            "高级套餐",
            "Premium",
            "Premium",
        )
    }
    // The test tag sits on the card rather than on the text, so UI tests find the prompt whichever
    // title was chosen.
    UiComponents.PromptCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.direct.conversion.prompt"),
        content = {
            DirectConversionPrompt(
                title = title,
                onUpgrade = onOpenPremium,
                onDismiss = onDismiss,
            )
        },
    )
}
