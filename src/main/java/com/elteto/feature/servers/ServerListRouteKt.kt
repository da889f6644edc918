package com.elteto.feature.servers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

private val TextPrimary        = Color(0xFFF0F4F8)
private val TextSecondary      = Color(0xFF94A3B8)
private val Accent             = Color(0xFF6366F1)
private val Connected          = Color(0xFF22C55E)
private val ProtoVless         = Color(0xFFF59E0B)

/**
 * Compact tier badge.
 *
 *   tier <= 0 → "FREE", connected green tint
 *   tier >  0 → "PRO",  amber tint
 *
 * Not interactive.
 */
@Composable
private fun TierBadge(model: ServerItemUiModel) {
    // Any tier at or below zero counts as free, so negative tiers also show the FREE badge; only
    // positive tiers show PRO.
    val free = model.tier <= 0
    val tint = if (free) Connected else ProtoVless
    // The background reuses the text tint at 14% opacity, so badge fill and label always share one
    // hue.
    val bg   = tint.copy(alpha = 0.14f)
    val text = if (free) "FREE" else "PRO"
    Text(
        text = text,
        modifier = Modifier
            .background(bg, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = tint,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
private fun LoadingState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        CircularProgressIndicator(
            color = Accent,
            strokeWidth = 2.dp,
        )
        Text(
            text = serverText("Loading servers…", "جارٍ تحميل الخوادم…", "正在加载线路…", "در حال بارگیری سرورها…", "Sunucular yükleniyor…"),
            color = TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun SearchEmptyState(hasVisibleOnlineRecommendation: Boolean, onAutoSelect: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.search_empty")
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Every serverText call passes its variants in the same order: English, Arabic, Chinese,
        // Persian, Turkish.
        Text(serverText("No matching servers", "لا توجد خوادم مطابقة", "没有找到匹配的节点", "سرور مطابقی پیدا نشد", "Eşleşen sunucu bulunamadı"), color = TextPrimary, style = MaterialTheme.typography.titleMedium)
        // The auto-select action is offered only when a recommended online server is visible;
        // otherwise the empty state shows just the message.
        if (hasVisibleOnlineRecommendation) {
            TextButton(
                onClick = onAutoSelect,
                modifier = Modifier.testTag("elteto.servers.search_empty_auto_select"),
            ) {
                Text(serverText("Switch to recommended", "التحويل إلى الموصى به", "切换推荐路线", "سوئیچ به پیشنهاد سریع", "Önerilene dön"))
            }
        }
    }
}
