/*
 * Draws a promo section with a header and the caller's content below it. The header row holds the
 * title on one side and a localized "Promo" badge on the other. A divider separates the header
 * from the content, and all three are spaced 8dp apart.
 */
package app.session2

import app.main.StyledText
import app.theme.AppColors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun PromoSection(
    title: String,
    accent: Color,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // SpaceBetween pushes the title to the start and the badge to the end, whatever the
        // title's length.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = AppColors.title,
                style = MaterialTheme.typography.titleSmall
            )
            // The badge takes its colors from the accent. The text uses the accent as given, the
            // border uses it at alpha 0.25, and the fill uses it at alpha 0.12.
            StyledText(
                text = LocalizedStrings.pick("Promo", "ترويجي", "促销", "پرومو", "Promo"),
                color = accent,
                borderColor = accent.copy(alpha = 0.25f),
                containerColor = accent.copy(alpha = 0.12f)
            )
        }
        HorizontalDivider(color = AppColors.divider)
        content()
    }
}
