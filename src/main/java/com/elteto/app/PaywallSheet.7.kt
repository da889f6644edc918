package com.elteto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton

// Success content shown after a purchase or a restore,
// with its icon, headline, message and done button.
@Composable
private fun PaywallSuccessContent(kind: PaywallSuccessKind, onDone: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier.fillMaxWidth()
    ) {
        // The 62dp circle is filled with the icon's own tint at 14% alpha, so it reads as a soft
        // halo around the 32dp icon.
        Box(
            modifier = Modifier
                .size(62.dp)
                .clip(CircleShape)
                .background(EltetoColors.statusConnected.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center
        ) {
            // The icon has no content description because the headline below says the same thing,
            // so screen readers announce the success only once.
            Icon(
                Icons.Outlined.CheckCircle,
                contentDescription = null,
                tint = EltetoColors.statusConnected,
                modifier = Modifier.size(32.dp)
            )
        }
        Text(
            text = if (kind == PaywallSuccessKind.RESTORE) {
                // The translations follow a fixed order: English, Arabic, Chinese, Persian,
                // Turkish. Every localizedString call here keeps that order.
                localizedString("Purchases Restored", "تمت استعادة المشتريات", "购买已恢复", "خریدها بازیابی شد", "Satın Alımlar Geri Yüklendi")
            } else {
                localizedString("Premium Activated", "تم تفعيل Premium", "Premium 已激活", "Premium فعال شد", "Premium Etkinleştirildi")
            },
            style = MaterialTheme.typography.headlineSmall,
            color = EltetoColors.textPrimary,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center
        )
        // This message is the same for both kinds.
        Text(
            text = localizedString("The app will refresh your profile, traffic state, and locked-server status in the background.", "سيتم تحديث الملف الشخصي وحالة البيانات وحالة قفل الخوادم في الخلفية.", "应用会在后台刷新资料、流量状态和节点锁定状态。", "برنامه در پس‌زمینه پروفایل، وضعیت ترافیک و قفل سرورها را تازه‌سازی می‌کند.", "Uygulama profilinizi, trafik durumunu ve kilitli sunucu durumunu arka planda yenileyecek."),
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.textSecondary,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center
        )
        EltetoPrimaryButton(localizedString("Done", "تم", "完成", "تمام", "Bitti"), onDone, modifier = Modifier.fillMaxWidth())
    }
}
