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
import androidx.compose.material.icons.automirrored.outlined.ArrowForwardIos
import androidx.compose.material.icons.outlined.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/**
 * These colors are internal so other files in the module can share them.
 */
internal val BgCardHover = Color(0xFF1A2540)
internal val TextPrimary = Color(0xFFF0F4F8)
internal val TextSecondary = Color(0xFF94A3B8)
internal val TextMuted = Color(0xFF64748B)
internal val Accent = Color(0xFF6366F1)
internal val AccentSecondary = Color(0xFF8B5CF6)

/**
 * Whole card is the click target. Only a null latency switches the label, so 0 still renders as
 * "0ms".
 */
@Composable
internal fun QuickConnectCard(
    latencyMs: Int?,
    onClick: () -> Unit,
) {
    // UI tests can find the card by this testTag, so renaming the string means updating them. A
    // border alpha of 0.28 is about 71 of 255.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.quick_connect"),
        shape = RoundedCornerShape(18.dp),
        color = BgCardHover,
        border = BorderStroke(1.dp, Accent.copy(alpha = 0.28f)),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no contentDescription, so accessibility services skip it and the text
            // beside it carries the meaning.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(AccentSecondary, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Bolt,
                    contentDescription = null,
                    tint = Color.White,
                )
            }
            // weight(1f) gives this column all the width left over, which keeps the latency label
            // and arrow pinned to the trailing edge.
            Column(modifier = Modifier.weight(1f)) {
                // Each serverText call passes the same phrase in five variants in a fixed argument
                // order; new strings must keep that order.
                Text(
                    text = serverText(
                        "Best Location",
                        "\u0623\u0641\u0636\u0644 \u0645\u0648\u0642\u0639",
                        "\u6700\u4f73\u4f4d\u7f6e",
                        "\u0628\u0647\u062a\u0631\u06cc\u0646 \u0645\u06a9\u0627\u0646",
                        "En \u0130yi Konum",
                    ),
                    color = TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = serverText(
                        "Automatically connects to an available server",
                        "\u064a\u062a\u0635\u0644 \u062a\u0644\u0642\u0627\u0626\u064a\u064b\u0627 \u0628\u062e\u0627\u062f\u0645 \u0645\u062a\u0627\u062d",
                        "\u81ea\u52a8\u8fde\u63a5\u53ef\u7528\u7684\u8282\u70b9",
                        "\u0628\u0647\u200c\u0637\u0648\u0631 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0628\u0647 \u06cc\u06a9 \u0633\u0631\u0648\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0648\u0635\u0644 \u0645\u06cc\u200c\u0634\u0648\u062f",
                        "Kullan\u0131labilir bir sunucuya otomatik ba\u011flan\u0131r",
                    ),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Shows the measured latency, or "AUTO" while none is known
            Text(
                text = latencyMs?.let { "${it}ms" } ?: "AUTO",
                color = latencyColor(latencyMs),
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = FontFamily.Monospace),
            )
            // The auto-mirrored arrow flips to point the other way in right-to-left layouts.
            Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowForwardIos,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = TextMuted,
            )
        }
    }
}
