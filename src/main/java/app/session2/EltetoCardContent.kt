/*
 * Draws the card title in the given color with titleMedium style, then the subtitle in muted color
 * with bodyMedium, as two sibling Text elements laid out by the caller.
 */
package app.session2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

@Composable
private fun EltetoCardContent(titleText: String, titleColor: Color, subtitleText: String) {
    Text(text = titleText, color = titleColor, style = MaterialTheme.typography.titleMedium)
    Text(text = subtitleText, color = AppColors.mutedText, style = MaterialTheme.typography.bodyMedium)
}
