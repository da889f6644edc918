/*
 * Renders a one-row premium upsell banner: a tinted circular arrow badge, a two-line text column
 * and an Upgrade pill. The headline shows the server count and the second line switches on
 * serversUnavailable. Every string comes from ServerListUi.localized with English, Arabic,
 * Chinese, Persian and Turkish variants, and the scheme color is reused at reduced alpha for both
 * backgrounds.
 */
package app.servers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun PremiumUpsellContent(serverCount: Int, serversUnavailable: Boolean) {
    // scheme is copied with alpha 0.18 for the badge and 0.16 for the pill, so both backgrounds
    // are translucent tints of one color.
    val scheme = ServerListUi.colorScheme
    val typography = MaterialTheme.typography
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fixed 34dp circle with the 18dp arrow centered inside it.
        Box(
            modifier = Modifier
                .size(34.dp)
                .background(scheme.copy(alpha = 0.18f), shape = CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = ServerListUi.colorMuted
            )
        }
        // weight(1f) gives the text column all width left after the badge and pill, so long
        // headlines wrap instead of pushing the pill off the row.
        Column(modifier = Modifier.weight(1f)) {
            // Only the English text handles the singular: a count of 1 gives "Unlock 1 premium
            // server", while any other count, including 0, uses the plural form.
            Text(
                text = ServerListUi.localized(
                    en = if (serverCount == 1) "Unlock 1 premium server" else "Unlock $serverCount premium servers",
                    ar = "افتح $serverCount من الخوادم المميزة",
                    zh = "解锁 $serverCount 个 VIP 节点",
                    fa = "دسترسی به $serverCount سرور ویژه",
                    tr = "$serverCount premium sunucunun kilidini aç"
                ),
                color = ServerListUi.colorPalette,
                style = typography.titleMedium
            )
            // A true serversUnavailable shows the unavailable warning and false shows the ready
            // message, both in the same small style and color.
            val status = if (serversUnavailable) {
                ServerListUi.localized(
                    en = "Some Premium servers are unavailable on this device",
                    ar = "بعض الخوادم المميزة غير متاحة على هذا الجهاز",
                    zh = "部分 VIP 节点在此设备上不可用",
                    fa = "برخی سرورهای ویژه در این دستگاه در دسترس نیستند",
                    tr = "Bazı Premium sunucular bu cihazda kullanılamıyor"
                )
            } else {
                ServerListUi.localized(
                    en = "Premium locations are ready",
                    ar = "المواقع المميزة جاهزة",
                    zh = "VIP 节点已可用",
                    fa = "موقعیت\u200cهای ویژه آماده\u200cاند",
                    tr = "Premium konumlar hazır"
                )
            }
            Text(
                text = status,
                color = ServerListUi.colorDestructive,
                style = typography.bodySmall
            )
        }
        // A 999dp corner radius exceeds half the pill's height, so its ends stay fully rounded
        // whatever the text length.
        Text(
            text = ServerListUi.localized(
                en = "Upgrade",
                ar = "ترقية",
                zh = "升级",
                fa = "ارتقا",
                tr = "Yükselt"
            ),
            modifier = Modifier
                .background(scheme.copy(alpha = 0.16f), shape = RoundedCornerShape(999.dp))
                .padding(horizontal = 12.dp, vertical = 7.dp),
            color = ServerListUi.colorMuted,
            style = typography.labelSmall
        )
    }
}
