package com.elteto.feature.servers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The leading 0xFF in each ARGB value makes these colors fully opaque. Translucent tints come from
 * copy(alpha).
 */
private val BgCard = Color(0xFF141C2E)
private val Border = Color(0xFF1E2B45)
private val Accent = Color(0xFF6366F1)
private val AccentSecondary = Color(0xFF8B5CF6)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)

@Composable
private fun PremiumBanner(premiumCount: Int, locked: Boolean) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = BgCard,
        border = BorderStroke(1.dp, Border),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .background(Accent.copy(alpha = 0.18f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The null contentDescription marks the icon as decorative, since the texts beside
                // it carry the meaning.
                Icon(
                    imageVector = Icons.Outlined.WorkspacePremium,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = AccentSecondary,
                )
            }
            // weight(1f) gives the text column all the width the icon and the Upgrade label leave
            // over. This keeps the label at the end and lets long translations wrap instead of
            // pushing it off.
            Column(modifier = Modifier.weight(1f)) {
                // Only the English string switches between singular and plural. The other
                // languages show the same form for every count, including 0 and 1.
                Text(
                    text = serverText(
                        english = if (premiumCount == 1) "Unlock 1 premium server" else "Unlock $premiumCount premium servers",
                        arabic = "افتح $premiumCount من الخوادم المميزة",
                        chinese = "解锁 $premiumCount 个 VIP 节点",
                        persian = "دسترسی به $premiumCount سرور ویژه",
                        turkish = "$premiumCount premium sunucunun kilidini aç",
                    ),
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                // locked only changes this subtitle. The title count is shown either way.
                Text(
                    text = if (locked) {
                        serverText(
                            english = "Some Premium servers are unavailable on this device",
                            arabic = "بعض الخوادم المميزة غير متاحة على هذا الجهاز",
                            chinese = "部分 VIP 节点在此设备上不可用",
                            persian = "برخی سرورهای ویژه در این دستگاه در دسترس نیستند",
                            turkish = "Bazı Premium sunucular bu cihazda kullanılamıyor",
                        )
                    } else {
                        serverText(
                            english = "Premium locations are ready",
                            arabic = "المواقع المميزة جاهزة",
                            chinese = "VIP 节点已可用",
                            persian = "موقعیت\u200cهای ویژه آماده\u200cاند",
                            turkish = "Premium konumlar hazır",
                        )
                    },
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The 999.dp corner radius is far larger than the label's height, so the corners clamp
            // and the background always draws as a pill, whatever the text length.
            Text(
                text = serverText(
                    english = "Upgrade",
                    arabic = "ترقية",
                    chinese = "升级",
                    persian = "ارتقا",
                    turkish = "Yükselt",
                ),
                modifier = Modifier
                    .background(Accent.copy(alpha = 0.16f), RoundedCornerShape(999.dp))
                    .padding(horizontal = 12.dp, vertical = 7.dp),
                color = AccentSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
