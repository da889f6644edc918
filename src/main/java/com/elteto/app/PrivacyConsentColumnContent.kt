/*
 * Shows the body of the privacy consent card inside a caller's Column as a localized title, a
 * localized explanation and two telemetry switch rows, stacked in the order they are called. The
 * class holds no state of its own. Each switch reads its checked value from one of the two
 * MutableState objects passed to the constructor and writes each toggle straight back to that same
 * object. The state owner therefore sees the user's choice, and Compose recomposes this content
 * when either value changes.
 */
package com.elteto.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.elteto.core.designsystem.EltetoColors

/**
 * Content of the privacy consent card: a title, the explanation text and the two
 * optional telemetry switches backed by the given states.
 */
internal class PrivacyConsentColumnContent(
    private val shareUsageStatsDelegate: MutableState<Boolean>,
    private val sendCrashReportsDelegate: MutableState<Boolean>
) {
    /**
     * As a member extension on ColumnScope, this can only be called where both a ColumnScope and
     * an instance of this class are receivers, so it always emits into an existing column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // The title uses the large title style and primary text color, with each of the five
        // translations passed to localizedString as a separate literal.
        Text(
            localizedString(
                english = "Usage statistics and crash reports",
                arabic = "إحصاءات الاستخدام وتقارير الأعطال",
                chinese = "使用统计与崩溃报告",
                farsi = "آمار استفاده و گزارش خرابی",
                turkish = "Kullanım istatistikleri ve çökme raporları"
            ),
            style = MaterialTheme.typography.titleLarge,
            color = EltetoColors.TextPrimary
        )
        // The explanation uses the small body style and muted color. Each language is its own
        // literal, so any change to the wording has to be repeated in all five translations.
        Text(
            localizedString(
                english = "To improve connection quality, Pekpik can send anonymous usage statistics " +
                    "(such as whether connections succeed) and crash reports through our own " +
                    "servers. We never collect browsing content, DNS queries, IP addresses or node " +
                    "connection logs. You can change this anytime in Account → Privacy & Security.",
                arabic = "لتحسين جودة الاتصال، يمكن لـ Pekpik إرسال إحصاءات استخدام مجهولة (مثل نجاح " +
                    "الاتصال) وتقارير الأعطال عبر خوادمنا. لا نجمع أبداً محتوى التصفح أو استعلامات " +
                    "DNS أو عناوين IP أو سجلات الاتصال بالعقد. يمكنك تغيير ذلك في أي وقت من الحساب ← " +
                    "الخصوصية والأمان.",
                chinese = "为改进连接质量，Pekpik 可经我们自己的服务器发送匿名使用统计（例如连接是否成功）和" +
                    "崩溃报告。我们不会收集浏览内容、DNS 查询、IP 地址或节点连接记录。你可以随时在" +
                    "「账户 → 隐私与安全」中更改。",
                farsi = "برای بهبود کیفیت اتصال، Pekpik می‌تواند آمار ناشناس استفاده (مثلاً موفق بودن " +
                    "اتصال) و گزارش خرابی را از طریق سرورهای خودمان ارسال کند. ما هرگز محتوای مرور، " +
                    "درخواست‌های DNS، نشانی IP یا گزارش اتصال به سرورها را جمع‌آوری نمی‌کنیم. هر زمان " +
                    "می‌توانی این را در حساب ← حریم خصوصی و امنیت تغییر دهی.",
                turkish = "Bağlantı kalitesini iyileştirmek için Pekpik, anonim kullanım istatistiklerini " +
                    "(örneğin bağlantının başarılı olup olmadığı) ve çökme raporlarını kendi " +
                    "sunucularımız üzerinden gönderebilir. Gezinme içeriği, DNS sorguları, IP " +
                    "adresleri veya sunucu bağlantı kayıtlarını asla toplamayız. Bunu istediğiniz " +
                    "zaman Hesap → Gizlilik ve Güvenlik bölümünden de değiştirebilirsiniz."
            ),
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.TextMuted
        )
        // Reading the state's value here ties this row to recomposition when that state changes,
        // and the lambda writes the new value back unchanged. The test tag lets UI tests find this
        // switch.
        ConsentSwitchRow(
            label = localizedString(
                english = "Share anonymous usage statistics",
                arabic = "مشاركة إحصاءات الاستخدام المجهولة",
                chinese = "分享匿名使用统计",
                farsi = "اشتراک‌گذاری آمار ناشناس استفاده",
                turkish = "Anonim kullanım istatistiklerini paylaş"
            ),
            checked = shareUsageStatsDelegate.value,
            onCheckedChange = { shareUsageStatsDelegate.value = it },
            modifier = Modifier.testTag("elteto.privacy.usage_analytics")
        )
        // Works like the usage-statistics row, but against its own state, so crash reporting can
        // be switched on or off independently of usage statistics.
        ConsentSwitchRow(
            label = localizedString(
                english = "Send crash reports",
                arabic = "إرسال تقارير الأعطال",
                chinese = "发送崩溃报告",
                farsi = "ارسال گزارش خرابی",
                turkish = "Çökme raporlarını gönder"
            ),
            checked = sendCrashReportsDelegate.value,
            onCheckedChange = { sendCrashReportsDelegate.value = it },
            modifier = Modifier.testTag("elteto.privacy.crash_reports")
        )
    }
}
