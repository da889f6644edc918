package com.elteto.feature.servers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlin.text.isBlank

/**
 * These colors are private to this file, so changing them restyles only these three controls.
 */
private val BgCard = Color(0xFF141C2E)
private val BgCardHover = Color(0xFF1A2540)
private val Border = Color(0xFF1E2B45)
private val TextPrimary = Color(0xFFF0F4F8)
private val TextSecondary = Color(0xFF94A3B8)
private val TextMuted = Color(0xFF64748B)
private val Accent = Color(0xFF6366F1)

@Composable
private fun RefreshButton(refreshing: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        modifier = Modifier.testTag("elteto.servers.refresh"),
        shape = CircleShape,
        color = BgCardHover,
        border = BorderStroke(1.dp, Border),
    ) {
        Box(
            modifier = Modifier.size(42.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner replaces the icon inside the same fixed 42dp box, so the button keeps
            // its size when refreshing starts or stops.
            if (refreshing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = Accent,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(Icons.Outlined.Refresh, contentDescription = null, tint = TextSecondary)
            }
        }
    }
}

@Composable
private fun SearchField(query: String, onQueryChange: (String) -> Unit, onClear: () -> Unit) {
    // The field keeps no text of its own: it shows only the hoisted query and reports edits
    // upward. The clear button appears only when the query has a non-whitespace character, so a
    // blank or all-space query shows none.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().testTag("elteto.servers.search"),
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        placeholder = { Text("Искать сервер") },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        trailingIcon = if (query.isBlank()) null else {
            { IconButton(onClick = onClear) { Icon(Icons.Outlined.Close, contentDescription = "Очистить") } }
        },
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = TextPrimary,
            unfocusedTextColor = TextPrimary,
            focusedContainerColor = BgCardHover,
            unfocusedContainerColor = BgCardHover,
            focusedBorderColor = Accent,
            unfocusedBorderColor = Border,
        ),
    )
}

@Composable
private fun SegmentChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        color = if (selected) BgCardHover else BgCard,
        border = BorderStroke(1.dp, if (selected) Accent.copy(alpha = 0.5f) else Border),
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            style = MaterialTheme.typography.labelMedium,
            color = if (selected) TextPrimary else TextMuted,
        )
    }
}
