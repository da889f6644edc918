/*
 * Renders a label in one of five layouts chosen by caseIndex. Index 0 shows a copy icon beside a
 * semi-bold accent label, and index 1 shows a one-line monospace label that UI tests can find by
 * its tag. Index 2 shows the plain label above a no-internet banner, index 3 shows a padded accent
 * label, and any other index shows padded text in the palette colour.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.model.ConnectionState
import app.ui.bridge.AppColors
import app.ui.components.ConnectedNoInternetBanner
import app.ui.theme.Palette

internal class ContentLambda2(
    private val label: String,
    private val caseIndex: Int,
) {
    @Composable
    operator fun invoke() {
        // Any index outside 0 to 3, negatives included, falls to the else branch; caseIndex 7
        // renders the 18dp-padded text.
        when (caseIndex) {
            0 -> {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a null content description, accessibility services skip the icon and
                    // the label beside it carries the meaning.
                    Icon(
                        Icons.Outlined.ContentCopy,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = AppColors.accent,
                    )
                    Text(
                        label,
                        color = AppColors.accent,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }

            1 -> {
                // A single line with ellipsis cuts a long value at its end instead of wrapping it,
                // and the monospace font keeps its characters evenly spaced.
                Text(
                    label,
                    Modifier.padding(horizontal = 16.dp, vertical = 14.dp).testTag("elteto.account.user_id"),
                    color = AppColors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Medium,
                        fontFamily = FontFamily.Monospace,
                    ),
                )
            }

            2 -> {
                Column {
                    Text(label)
                    // The banner is always given the connected-no-internet state here, whatever
                    // the real connection state is.
                    ConnectedNoInternetBanner(
                        connectionState = ConnectionState.CONNECTED_NO_INTERNET,
                    )
                }
            }

            3 -> {
                Text(
                    label,
                    Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    color = AppColors.accent,
                    style = MaterialTheme.typography.labelLarge,
                )
            }

            else -> {
                // The fallback branch uses the palette text colour and even 18dp padding, not the
                // accent colours of the other cases.
                Text(
                    label,
                    Modifier.padding(18.dp),
                    color = Palette.text,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
