package com.elteto.feature.servers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

private val BgCard = Color(0xFF141C2E)
private val BgCardHover = Color(0xFF1A2540)
private val Border = Color(0xFF1E2B45)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextMuted = Color(0xFF64748B)

/**
 * The opt-in is needed because combinedClickable is marked experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CountryCard(
    name: String,
    servers: List<ServerItemUiModel>,
    subtitle: String? = null,
    detail: String? = null,
    extra: String? = null,
    tag: String? = null,
    onClick: (ServerItemUiModel) -> Unit,
    onLongClick: (ServerItemUiModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Lowest known latency among the country's servers, null when none was measured.
    val bestLatency = servers.mapNotNull { it.latencyMs }.minOrNull()
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        color = BgCard,
        border = BorderStroke(1.dp, Border),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The tag goes before the name, in the same style.
                if (tag != null) {
                    Text(tag, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
                }
                Text(name, color = TextPrimary, style = MaterialTheme.typography.titleMedium)
            }
            // Null lines are dropped, and the rest keep the order subtitle, detail, extra.
            listOfNotNull(subtitle, detail, extra).forEach { line ->
                Text(line, color = TextMuted, style = MaterialTheme.typography.bodySmall)
            }
            if (bestLatency != null) {
                // Shown only when at least one server has a latency; an empty list or
                // all-unmeasured servers leave out the pill.
                CountryPill("$bestLatency ms", "ping")
            }
            servers.forEach { server ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = { onClick(server) },
                            onLongClick = { onLongClick(server) },
                        )
                        .padding(vertical = 6.dp),
                ) {
                    Text(
                        server.latencyMs?.let { "$it ms" } ?: "-",
                        color = TextPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}

@Composable
private fun CountryPill(value: String, label: String) {
    Row(
        modifier = Modifier
            .background(BgCardHover, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Label comes before value, so the pill reads as "ping 42 ms".
        Text(label, color = TextMuted, style = MaterialTheme.typography.labelSmall)
        Text(value, color = TextPrimary, style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace))
    }
}
