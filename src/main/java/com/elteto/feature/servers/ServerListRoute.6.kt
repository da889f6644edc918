package com.elteto.feature.servers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private val BgCardHover    = Color(0xFF1A2540)

private val Border      = Color(0xFF1E2B45)

private val TextSecondary = Color(0xFF94A3B8)

private val TextMuted = Color(0xFF64748B)

/**
 * A full-width card with a message and an optional retry action.
 */
@Composable
private fun MessageBanner(message: String, onRetry: (() -> Unit)? = null) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = BgCardHover,
        border = BorderStroke(1.dp, Border),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the message take the leftover width and wrap there, so the Retry
            // button keeps its natural size at the end of the row.
            Text(
                text = message,
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                style = MaterialTheme.typography.bodySmall,
                color = TextSecondary,
            )
            // A null callback shows the banner without any action.
            if (onRetry != null) {
                // Anything that looks this button up by its test tag must use the same string.
                TextButton(
                    onClick = onRetry,
                    modifier = Modifier.testTag("elteto.servers.message_retry"),
                ) {
                    Text("Retry")
                }
            }
        }
    }
}

@Composable
internal fun SectionLabel(label: String) {
    Text(
        text = label,
        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
        color = TextMuted,
        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
    )
}
