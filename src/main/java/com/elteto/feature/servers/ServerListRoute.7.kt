package com.elteto.feature.servers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

private val BgCard = Color(0xFF141C2E)
private val Border = Color(0xFF1E2B45)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)
private val TextMuted = Color(0xFF64748B)
private val Connected = Color(0xFF22C55E)

// A single recent-connection row: region flag, title, status text, lock icon and connected label.
// Shared entries show the localized "Free" label with the region name instead of the title.
@Composable
private fun RecentConnectionRow(
    model: RecentConnectionUiModel,
    index: Int,
    onClick: () -> Unit
) {
    // The test tag carries the row's position, not the entry, so tests address rows by list order.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.servers.recent_entry.$index"),
        shape = RoundedCornerShape(16.dp),
        color = BgCard,
        border = BorderStroke(1.dp, Border)
    ) {
        // Alpha dims the whole row, including the connected label, but the Surface stays clickable
        // while unavailable.
        Row(
            modifier = Modifier
                .padding(14.dp)
                .alpha(if (model.isUnavailable) 0.55f else 1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                text = rememberServerRegion(model.country).flag,
                style = MaterialTheme.typography.titleLarge
            )

            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = when {
                        // Shared entries never show model.title; the region name after the label
                        // takes its place.
                        model.entry.isShared ->
                            serverText(
                                "Free",
                                "مجاني",
                                "免费",
                                "رایگان",
                                "Ücretsiz"
                            ) + " · " + rememberServerRegion(model.country).name

                        else -> model.title
                    },
                    style = MaterialTheme.typography.titleMedium,
                    color = TextPrimary
                )
                // The offline notice replaces the country line. Shared rows get no second line
                // otherwise, because their title already names the region.
                if (model.isUnavailable) {
                    Text(
                        text = serverText(
                            "Server Offline",
                            "الخادم غير متصل",
                            "节点已下线",
                            "سرور آفلاین است",
                            "Sunucu çevrimdışı"
                        ),
                        style = MaterialTheme.typography.bodySmall,
                        color = TextSecondary
                    )
                } else if (!model.entry.isShared) {
                    Text(
                        text = model.country,
                        style = MaterialTheme.typography.bodySmall,
                        color = TextSecondary
                    )
                }
            }

            // A null server means no lock icon. An unavailable row hides the lock so only the
            // offline notice explains its state.
            if (model.server?.lockReason != null && !model.isUnavailable) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = serverText(
                        "Locked",
                        "مقفل",
                        "锁定",
                        "قفل",
                        "Kilitli"
                    ),
                    modifier = Modifier.size(18.dp),
                    tint = TextMuted
                )
            }
            // This check is independent of isUnavailable, so a row can show both the offline
            // notice and the connected label.
            if (model.isConnected) {
                Text(
                    text = serverText(
                        "Connected",
                        "متصل",
                        "已连接",
                        "متصل",
                        "Bağlandı"
                    ),
                    color = Connected,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
