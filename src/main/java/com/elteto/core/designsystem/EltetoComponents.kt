/*
 * Wraps Material 3 cards, buttons and chips in the app's shapes, 1 dp borders and EltetoColors
 * palette, so screens pass only content and callbacks. The two extra EltetoChip overloads turn
 * their own parameters into the base label chip. Every chip is therefore drawn by one
 * Surface-and-Text body, and editing that body changes all three.
 */
package com.elteto.core.designsystem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Card with 16 dp corners on the BgCard colour; its children get ColumnScope.
 */
@Composable
fun EltetoCard(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = EltetoColors.BgCard),
        border = BorderStroke(1.dp, EltetoColors.BorderDefault),
    ) {
        // Padding sits inside the card rather than on modifier. A caller's modifier sizes the
        // card, while the 16 dp inset and 12 dp gaps between children stay fixed.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}

/**
 * Filled button in AccentPrimary with white text. Unlike the secondary button, it lets callers
 * change contentPadding.
 */
@Composable
fun EltetoPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        contentPadding = contentPadding,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = EltetoColors.AccentPrimary, contentColor = Color.White),
    ) {
        Text(text)
    }
}

/**
 * Outlined counterpart of the primary button with the same 12 dp corners. Its text uses
 * TextPrimary and its border uses the card's BorderDefault.
 */
@Composable
fun EltetoSecondaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, EltetoColors.BorderDefault),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = EltetoColors.TextPrimary),
    ) {
        Text(text)
    }
}

/**
 * Base chip that the other two overloads call. By default it draws secondary text on an elevated
 * background.
 */
@Composable
fun EltetoChip(
    label: String,
    modifier: Modifier = Modifier,
    textColor: Color = EltetoColors.TextSecondary,
    borderColor: Color = EltetoColors.BorderDefault,
    backgroundColor: Color = EltetoColors.BgElevated,
) {
    // RoundedCornerShape(50) is 50 percent of the smaller side, so the chip has fully round ends
    // at any height.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(50),
        color = backgroundColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Text(label, color = textColor, modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
    }
}

/** The chip in its [text] form: [contentColor], the [accentColor] unless given, draws the text. */
@Composable
fun EltetoChip(
    text: String,
    containerColor: Color,
    borderColor: Color,
    modifier: Modifier = Modifier,
    accentColor: Color = EltetoColors.TextSecondary,
    contentColor: Color = accentColor,
) {
    // containerColor becomes the background and contentColor the text colour. accentColor matters
    // only as the default for contentColor: passing accentColor = red alone gives red text.
    EltetoChip(label = text, modifier = modifier, textColor = contentColor, borderColor = borderColor, backgroundColor = containerColor)
}

/** A chip filled with [selectedContainerColor] when [selected] and [unselectedContainerColor] when not. */
@Composable
fun EltetoChip(
    label: String,
    borderColor: Color,
    selectedContainerColor: Color,
    unselectedContainerColor: Color,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    // No textColor is passed, so selected and unselected chips both keep TextSecondary text and
    // only the fill changes.
    EltetoChip(
        label = label,
        modifier = modifier,
        borderColor = borderColor,
        backgroundColor = if (selected) selectedContainerColor else unselectedContainerColor,
    )
}
