package com.elteto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.elteto.core.designsystem.EltetoColors

// Picks a headline and a body line for the given paywall context, then draws an accent
// icon badge above the two texts in a centered column.
@Composable
private fun PaywallHeader(context: PaywallContext) {
    // This when has no else branch, so it compiles only while every PaywallContext value has a
    // case. A new context fails the build until it gets a title here and a subtitle below.
    val title = when (context) {
        PaywallContext.DEFAULT,
        PaywallContext.HEAVY_TRAFFIC -> localizedString(
            "Upgrade to Premium",
            "الترقية إلى Premium",
            "升级到 Premium",
            "ارتقا به Premium",
            "Premium'a Yükselt",
        )
        PaywallContext.TRAFFIC_EXHAUSTED -> localizedString(
            "Continue with Premium",
            "المتابعة مع Premium",
            "通过 Premium 继续",
            "ادامه با Premium",
            "Premium ile Devam Et",
        )
        PaywallContext.PROMO_EXPIRED -> localizedString(
            "Promo Access Ended",
            "انتهى الوصول الترويجي",
            "促销权限已结束",
            "دسترسی پرومو پایان یافت",
            "Promosyon Erişimi Sona Erdi",
        )
        PaywallContext.ONBOARDING -> localizedString(
            "Start with Premium",
            "ابدأ مع Premium",
            "从 Premium 开始",
            "با Premium شروع کن",
            "Premium ile Başlayın",
        )
        PaywallContext.BOOST_EXPIRED -> localizedString(
            "High speed has ended",
            "انتهت السرعة العالية",
            "高速体验已结束",
            "سرعت بالا به پایان رسید",
            "Yüksek hız sona erdi",
        )
    }
    val subtitle = when (context) {
        // DEFAULT and HEAVY_TRAFFIC share the same subtitle, just as they share the title above.
        PaywallContext.DEFAULT,
        PaywallContext.HEAVY_TRAFFIC -> localizedString(
            "Unlock unlimited traffic, all servers, and account-wide Premium access.",
            "احصل على بيانات غير محدودة وكل الخوادم ووصول Premium على مستوى الحساب.",
            "解锁无限流量、全部节点和账户级 Premium 权益。",
            "ترافیک نامحدود، همه سرورها و دسترسی Premium سراسری حساب را باز کن.",
            "Sınırsız trafik, tüm sunucular ve hesap genelinde Premium erişimi açın.",
        )
        PaywallContext.TRAFFIC_EXHAUSTED -> localizedString(
            "Your free traffic path can stop here, or you can unlock Premium immediately.",
            "يمكن أن ينتهي المسار المجاني هنا، أو يمكنك فتح Premium فوراً.",
            "免费流量路径可以在这里结束，也可以立刻解锁 Premium。",
            "مسیر رایگان می‌تواند همین‌جا تمام شود، یا می‌توانی فوراً Premium را باز کنی.",
            "Ücretsiz trafik yolu burada bitebilir veya Premium'u hemen açabilirsiniz.",
        )
        PaywallContext.PROMO_EXPIRED -> localizedString(
            "Keep premium servers and unlimited traffic active after the promo window ends.",
            "احتفظ بالخوادم المميزة والبيانات غير المحدودة بعد انتهاء الفترة الترويجية.",
            "促销窗口结束后，继续保留高级节点和无限流量。",
            "بعد از پایان پنجره پرومو، سرورهای پریمیوم و ترافیک نامحدود را حفظ کن.",
            "Promo süresi bittikten sonra premium sunucular ve sınırsız trafiği koruyun.",
        )
        PaywallContext.ONBOARDING -> localizedString(
            "Choose Premium from day one for unlimited traffic and fewer interruptions later.",
            "اختر Premium من اليوم الأول لتحصل على بيانات غير محدودة ومقاطعات أقل لاحقاً.",
            "从第一天起选择 Premium，获得无限流量并减少后续打断。",
            "از روز اول Premium را انتخاب کن تا ترافیک نامحدود و وقفه‌های کمتری داشته باشی.",
            "İlk günden Premium seçerek sınırsız trafik ve daha az kesinti elde edin.",
        )
        PaywallContext.BOOST_EXPIRED -> localizedString(
            "You are back on free servers at basic speed. VIP servers are faster and ad-free.",
            "عدت إلى الخوادم المجانية بالسرعة الأساسية. خوادم VIP أسرع وبلا إعلانات.",
            "已回到免费节点（基础速度）。VIP 节点更快、无广告。",
            "به سرورهای رایگان با سرعت پایه برگشتی. سرورهای VIP سریع‌تر و بدون تبلیغ هستند.",
            "Temel hızda ücretsiz sunuculara döndünüz. VIP sunucular daha hızlı ve reklamsız.",
        )
    }

    // spacedBy puts 8dp between the badge and the title and between the title and the subtitle,
    // with no extra space at the ends.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 52dp circle around a 24dp icon leaves a 14dp tinted ring on each side. The fill is the
        // accent color at 12% alpha, so it reads as a soft badge behind the full-strength icon.
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(EltetoColors.accentPrimary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // A null contentDescription makes the icon decorative to screen readers, because the
            // title below carries the meaning.
            Icon(
                imageVector = Icons.Outlined.WorkspacePremium,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = EltetoColors.accentPrimary,
            )
        }

        // horizontalAlignment only centers each Text's box. TextAlign.Center is still needed so
        // the wrapped lines of a long title or subtitle are centered too.
        Text(
            text = title,
            color = EltetoColors.textPrimary,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(
            text = subtitle,
            color = EltetoColors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
