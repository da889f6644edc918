/*
 * Draws a premium upsell card whose heading and subheading depend on the entry source in the
 * presentation, then shows caller-supplied content and optional buttons. DirectPremiumSheet lays
 * out a tinted, rounded Surface. directPremiumTitle and directPremiumSubtitle map each
 * DirectConversionEntrySource to text by passing five translations to localizedString.
 * DialogCloseButton and DirectPremiumActions emit a control only when its callback is non-null.
 * The card holds no state, so each recomposition redraws it from the parameters alone.
 */
package com.elteto.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton

/**
 * The opt-in is required because testTagsAsResourceId, set on the Surface below, is marked
 * experimental in Compose UI.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun DirectPremiumSheet(
    presentation: DirectPremiumPresentation,
    modifier: Modifier = Modifier,
    onUpgrade: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
    onRestore: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier comes first in the chain, so its constraints apply before
    // fillMaxWidth. testTagsAsResourceId exposes test tags inside the card as resource ids to UI
    // automation. The fill is the accent color at 10% alpha and the border is the same color at
    // 24% alpha.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .semantics { testTagsAsResourceId = true },
        shape = RoundedCornerShape(20.dp),
        color = EltetoColors.AccentPrimary.copy(alpha = 0.10f),
        border = BorderStroke(1.dp, EltetoColors.AccentPrimary.copy(alpha = 0.24f)),
    ) {
        // DirectPremiumActions emits its buttons straight into this Column without a wrapper. The
        // 14dp spacing therefore falls between the header row, each piece of content and each
        // button.
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // clip comes before background so the accent fill follows the 16dp rounded
                // corners. If background came first, it would paint a square 44dp tile.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(EltetoColors.AccentPrimary),
                    contentAlignment = Alignment.Center,
                ) {
                    // contentDescription is null because the icon is decorative and the title text
                    // next to it already states the purpose.
                    Icon(
                        imageVector = Icons.Default.WorkspacePremium,
                        contentDescription = null,
                        tint = Color.White,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives this text column all the row width left after the badge, the
                // 12dp spacer and the optional close button. Long titles wrap here instead of
                // pushing the close button out of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = directPremiumTitle(presentation.entrySource),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Black,
                        color = EltetoColors.TextPrimary,
                    )
                    Text(
                        text = directPremiumSubtitle(presentation.entrySource),
                        style = MaterialTheme.typography.bodySmall,
                        color = EltetoColors.TextSecondary,
                    )
                }
                // The close button is added only when onDismiss is given; with no callback, the
                // header is just the badge and the text.
                onDismiss?.let { DialogCloseButton(onClick = it) }
            }
            // Caller content runs in this ColumnScope between the header and the actions and
            // shares the same padding and spacing.
            content()
            DirectPremiumActions(onUpgrade = onUpgrade, onRestore = onRestore)
        }
    }
}

@Composable
private fun directPremiumTitle(source: DirectConversionEntrySource): String = when (source) {
    DirectConversionEntrySource.ONBOARDING_SOFT -> localizedString("Meet Premium", "تعرّف على Premium", "了解高级套餐", "آشنایی با Premium", "Premium ile tanış")
    DirectConversionEntrySource.FIRST_CONNECTION -> localizedString("Keep the speed going", "حافظ على السرعة", "持续享受高速连接", "سرعت را ادامه بده", "Hızı sürdür")
    DirectConversionEntrySource.TRAFFIC_WARNING_80 -> localizedString("80% of free traffic used", "تم استخدام 80٪ من البيانات المجانية", "免费流量已使用 80%", "۸۰٪ ترافیک رایگان مصرف شد", "Ücretsiz trafiğin %80'i kullanıldı")
    DirectConversionEntrySource.TRAFFIC_WARNING_90 -> localizedString("Free traffic is nearly used", "البيانات المجانية قاربت على النفاد", "免费流量即将用完", "ترافیک رایگان رو به پایان است", "Ücretsiz trafik bitmek üzere")
    DirectConversionEntrySource.TRAFFIC_EXHAUSTED -> localizedString("Restore full access", "استعد الوصول الكامل", "恢复完整访问", "بازیابی دسترسی کامل", "Tam erişimi geri yükle")
    DirectConversionEntrySource.LOCKED_SERVER -> localizedString("Unlock this server", "افتح هذا الخادم", "解锁此节点", "باز کردن این سرور", "Bu sunucunun kilidini aç")
    DirectConversionEntrySource.CONNECT_BLOCKED -> localizedString("Connection needs more traffic", "يحتاج الاتصال إلى بيانات إضافية", "连接需要更多流量", "اتصال به ترافیک بیشتری نیاز دارد", "Bağlantı için daha fazla trafik gerekli")
    DirectConversionEntrySource.PROMO_EXPIRED -> localizedString("Continue with Premium", "تابع مع Premium", "继续使用高级套餐", "ادامه با Premium", "Premium ile devam et")
    DirectConversionEntrySource.ACCOUNT -> localizedString("Choose Premium", "اختر Premium", "选择高级套餐", "انتخاب Premium", "Premium seç")
}

/**
 * Like the title mapping, this when is exhaustive over DirectConversionEntrySource. Here some
 * sources share a line, so a new source has to be placed either in its own branch or in a group.
 */
@Composable
private fun directPremiumSubtitle(source: DirectConversionEntrySource): String = when (source) {
    DirectConversionEntrySource.ONBOARDING_SOFT -> localizedString("Start free now, or see unlimited traffic and every server.", "ابدأ مجانًا الآن أو اطّلع على البيانات غير المحدودة وكل الخوادم.", "现在可免费开始，也可查看不限流量和全部节点。", "حالا رایگان شروع کن یا ترافیک نامحدود و همه سرورها را ببین.", "Şimdi ücretsiz başlayın veya sınırsız trafik ve tüm sunucuları görün.")
    DirectConversionEntrySource.FIRST_CONNECTION -> localizedString("Premium removes the traffic cap and unlocks every server.", "يزيل Premium حد البيانات ويفتح كل الخوادم.", "高级套餐可移除流量限制并解锁全部节点。", "Premium سقف ترافیک را حذف و همه سرورها را باز می‌کند.", "Premium trafik sınırını kaldırır ve tüm sunucuları açar.")
    // Both warning levels get the same subtitle; only their titles tell them apart (80% used
    // versus nearly used).
    DirectConversionEntrySource.TRAFFIC_WARNING_80,
    DirectConversionEntrySource.TRAFFIC_WARNING_90 -> localizedString("Upgrade before an active connection is interrupted.", "قم بالترقية قبل انقطاع الاتصال النشط.", "可在当前连接中断前升级。", "پیش از قطع اتصال فعال ارتقا بده.", "Etkin bağlantı kesilmeden önce yükseltin.")
    // Exhausted traffic and a blocked connect share one subtitle that also points to free recovery
    // options, even though the card itself offers only upgrade and restore buttons.
    DirectConversionEntrySource.TRAFFIC_EXHAUSTED,
    DirectConversionEntrySource.CONNECT_BLOCKED -> localizedString("Choose Premium or an available free recovery option.", "اختر Premium أو خيار استعادة مجاني متاح.", "可选择高级套餐或当前可用的免费恢复方式。", "Premium یا یکی از راه‌های رایگان موجود را انتخاب کن.", "Premium'i veya mevcut ücretsiz kurtarma seçeneğini seçin.")
    DirectConversionEntrySource.LOCKED_SERVER -> localizedString("Premium gives this account access to the full server list.", "يمنح Premium هذا الحساب الوصول إلى قائمة الخوادم الكاملة.", "高级套餐可让当前账号访问完整节点列表。", "Premium دسترسی این حساب به همه سرورها را فراهم می‌کند.", "Premium bu hesaba tüm sunucu listesini açar.")
    DirectConversionEntrySource.PROMO_EXPIRED -> localizedString("Keep unlimited traffic after your promotional access ended.", "حافظ على البيانات غير المحدودة بعد انتهاء الوصول الترويجي.", "促销权益结束后继续使用不限流量。", "پس از پایان دسترسی پرومو، ترافیک نامحدود را ادامه بده.", "Promosyon erişimi bittikten sonra sınırsız trafiğe devam edin.")
    DirectConversionEntrySource.ACCOUNT -> localizedString("Current prices come securely from the server.", "تأتي الأسعار الحالية بأمان من الخادم.", "当前价格由服务器安全提供。", "قیمت‌های فعلی به‌صورت امن از سرور دریافت می‌شوند.", "Güncel fiyatlar güvenli biçimde sunucudan gelir.")
}

@Composable
private fun DialogCloseButton(onClick: () -> Unit) {
    // IconButton gives the small close icon a full-size touch target. The localized
    // contentDescription lets screen readers announce it.
    IconButton(onClick = onClick) {
        Icon(
            Icons.Outlined.Close,
            contentDescription = localizedString("Close", "إغلاق", "关闭", "بستن", "Kapat"),
            tint = EltetoColors.TextSecondary,
        )
    }
}

// Each action shows only when its callback is given.
@Composable
private fun DirectPremiumActions(onUpgrade: (() -> Unit)?, onRestore: (() -> Unit)?) {
    // The upgrade button is emitted before restore, so when both callbacks are given the primary
    // action sits above the secondary one. When both are null, nothing is emitted and the card
    // ends after content.
    onUpgrade?.let {
        EltetoPrimaryButton(
            text = localizedString("Upgrade to Premium", "الترقية إلى Premium", "升级到 Premium", "ارتقا به Premium", "Premium'a Yükselt"),
            onClick = it,
            modifier = Modifier.fillMaxWidth(),
        )
    }
    // Restore uses the secondary button style and, like upgrade, fills the card's width.
    onRestore?.let {
        EltetoSecondaryButton(
            text = localizedString("Restore Purchases", "استعادة المشتريات", "恢复购买", "بازیابی خریدها", "Satın Alımları Geri Yükle"),
            onClick = it,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
