/*
 * Shows a full-width upsell card with a title chosen by entry source, a fixed body line, and two
 * equal-width buttons. The primary button forwards to onOpenPremium and the secondary one to
 * onDismiss. The card keeps no state of its own, so whether it stays visible after a tap is left
 * to the caller. Every visible string is given in five languages through localizedString.
 */
package com.elteto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton

@Composable
internal fun DirectConversionPromptCard(
    entrySource: DirectConversionEntrySource,
    onOpenPremium: () -> Unit,
    onDismiss: () -> Unit
) {
    // Only the title depends on entrySource. Any source not matched by the three branches below
    // falls to the else branch and gets the generic Premium title.
    val title = when (entrySource) {
        DirectConversionEntrySource.FIRST_CONNECTION -> localizedString(
            english = "Connection secured",
            arabic = "تم تأمين الاتصال",
            chinese = "连接已建立",
            persian = "اتصال برقرار شد",
            turkish = "Bağlantı güvenli"
        )

        // The 80% and 90% warnings get separate titles. The 80% title states the share used, while
        // the 90% title only says the free traffic is nearly used up.
        DirectConversionEntrySource.TRAFFIC_WARNING_80 -> localizedString(
            english = "80% of free traffic used",
            arabic = "تم استخدام 80٪ من البيانات المجانية",
            chinese = "免费流量已使用 80%",
            persian = "۸۰٪ ترافیک رایگان مصرف شد",
            turkish = "Ücretsiz trafiğin %80'i kullanıldı"
        )

        DirectConversionEntrySource.TRAFFIC_WARNING_90 -> localizedString(
            english = "Free traffic is nearly used",
            arabic = "البيانات المجانية قاربت على النفاد",
            chinese = "免费流量即将用完",
            persian = "ترافیک رایگان رو به پایان است",
            turkish = "Ücretsiz trafik bitmek üzere"
        )

        else -> localizedString(
            english = "Premium",
            arabic = "Premium",
            chinese = "高级套餐",
            persian = "Premium",
            turkish = "Premium"
        )
    }

    // The test tag lets UI tests find the prompt. fillMaxWidth makes the card span the width its
    // parent gives it.
    EltetoCard(modifier = Modifier.fillMaxWidth().testTag("elteto.direct.conversion.prompt")) {
        Text(
            text = title,
            color = EltetoColors.AccentPrimary,
            style = MaterialTheme.typography.titleMedium
        )
        // The body text is the same for every entry source: it offers upgrading or staying on the
        // free plan.
        val body = localizedString(
            english = "Upgrade now for unlimited traffic, or keep using the free plan.",
            arabic = "قم بالترقية الآن للحصول على بيانات غير محدودة أو تابع استخدام الخطة المجانية.",
            chinese = "现在升级可获得不限流量，也可以继续使用免费方案。",
            persian = "اکنون برای ترافیک نامحدود ارتقا بده یا از طرح رایگان ادامه بده.",
            turkish = "Sınırsız trafik için şimdi yükseltin veya ücretsiz planı kullanmaya devam edin."
        )
        Text(
            text = body,
            color = EltetoColors.TextSecondary,
            style = MaterialTheme.typography.bodyMedium
        )

        // spacedBy puts a 10 dp gap between the two buttons. Top alignment keeps their top edges
        // level if one label wraps onto more lines than the other.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons use weight(1f), so they share the width left after the gap equally. For
            // example, a 330 dp row gives each button 160 dp. Of the two buttons, only this one
            // has a test tag.
            EltetoPrimaryButton(
                text = localizedString(
                    english = "View Premium",
                    arabic = "عرض Premium",
                    chinese = "查看高级套餐",
                    persian = "مشاهده Premium",
                    turkish = "Premium'u Gör"
                ),
                onClick = onOpenPremium,
                modifier = Modifier.weight(1f).testTag("elteto.direct.conversion.open")
            )
            // Later only forwards onDismiss; the card does nothing else when it is dismissed.
            EltetoSecondaryButton(
                text = localizedString(
                    english = "Later",
                    arabic = "لاحقًا",
                    chinese = "稍后",
                    persian = "بعداً",
                    turkish = "Daha Sonra"
                ),
                onClick = onDismiss,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
