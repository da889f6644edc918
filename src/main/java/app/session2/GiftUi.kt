/*
 * Builds the welcome gift dialog and a decorative animated outline. showGiftDialog owns a
 * SnapshotStateMap of element bounds. withPositionTracking writes each tagged element's root
 * bounds into that map after layout. showAnimatedBanner reads the same map and strokes every rect
 * with a gradient that slides across the canvas. formatDate turns the gift's expiry string into a
 * localized date, or null.
 */
package app.session2

import android.animation.ValueAnimator
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.model.WelcomeGift
import app.theme.AppColors
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

val defaultSpacing: Float = 6f

/**
 * The icon sits in a 36dp circle tinted with the accent colour at 18% alpha, 14dp before the text.
 */
@Composable
fun showTitle(icon: ImageVector, text: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Box(
            modifier = Modifier.size(36.dp).clip(CircleShape).background(AppColors.accent.copy(alpha = 0.18f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size((20.dp)), tint = Color.White)
        }
        Text(text, color = AppColors.textPrimary, style = MaterialTheme.typography.body2)
    }
}

@Composable
fun showAnimatedBanner(colors: Map<String, Rect>) {
    // Skip the animation entirely when the system has animators turned off
    val animatorsEnabled = remember { ValueAnimator.areAnimatorsEnabled() }
    // Because the check is remembered, a change to the animator setting is only seen once this
    // composable leaves composition and enters it again.
    if (!animatorsEnabled) return

    // progress runs linearly from 0 to 1 over 6000 ms, then jumps back to 0 and repeats.
    val progress by rememberInfiniteTransition().animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(6000, easing = LinearEasing))
    )

    val scheme = remember {
        listOf(
            Color(0xFFFBBF24), // Amber
            Color(0xFF34D399), // Emerald
            Color(0xFFF472B6), // Pink
            Color(0xFF60A5FA), // Blue
            Color.White
        )
    }

    // Stays Size.Zero until the first layout callback, so the first frame's gradient has zero
    // length.
    var canvasSize by remember { mutableStateOf(Size.Zero) }

    Canvas(modifier = Modifier.fillMaxSize().onGloballyPositioned { canvasSize = it.size.toSize() }) {
        // Sweep the gradient across the canvas and outline every tracked element with it
        val shift = progress * canvasSize.width
        val brush = Brush.linearGradient(
            scheme,
            start = Offset(shift, 0f),
            end = Offset(shift + canvasSize.width, canvasSize.height)
        )
        // Map keys are not used here; each rect gets a 2dp outline with no fill.
        colors.values.forEach { bounds ->
            drawRect(brush, topLeft = bounds.topLeft, size = bounds.size, style = Stroke(width = 2.dp.toPx()))
        }
    }
}

@Composable
fun showGiftDialog(gift: WelcomeGift, onPrimary: () -> Unit, onSecondary: () -> Unit) {
    val locale = LocalizedStrings.currentLocale()

    // This value is not remembered, so the date is parsed again on each recomposition. A null
    // result shows as empty text.
    val date = formatDate(gift.expiresAt, locale)

    // Kept across recompositions. Writes from the tracking modifier redraw the banner that reads
    // the map.
    val positions = remember { SnapshotStateMap<String, Rect>() }

    Dialog(
        onDismissRequest = onSecondary,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
    ) {
        Box {
            Column {
                Text(date ?: "", modifier = withPositionTracking(Modifier, "date", positions))
                Button(onClick = onPrimary) { }
            }
            // Placed after the Column inside the Box, so the outline is drawn above the dialog
            // content.
            showAnimatedBanner(positions)
        }
    }
}

/**
 * Each layout pass overwrites the entry under text, so when two elements share a key only the last
 * one's bounds remain.
 */
fun withPositionTracking(modifier: Modifier, text: String, positions: SnapshotStateMap<String, Rect>): Modifier =
    modifier.onGloballyPositioned { positions[text] = it.boundsInRoot() }

fun formatDate(iso: String?, locale: Locale): String? {
    val zone = ZoneId.systemDefault()
    // Null, empty or whitespace-only input yields null. A string that neither Instant nor
    // OffsetDateTime can parse returns null from the whole function.
    return iso?.trim()?.takeIf { it.isNotEmpty() }?.let { raw ->
        val instant = runCatching { Instant.parse(raw) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
            ?: return null
        // Formatting in the system zone can show a different calendar day than the instant's UTC
        // date.
        DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale).withZone(zone).format(instant)
    }
}
