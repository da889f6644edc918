/*
 * Draws a label in one of three styles chosen by kind: 0 is a padded text, 1 is a list row with a
 * title, an optional subtitle and a check mark, and any other value is a single-line text that
 * never wraps. The selected flag changes the text colour in styles 0 and the fallback, and shows
 * the check icon in style 1. Each call reads the constructor values only, so one instance always
 * draws the same thing.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.servers.ServerListUi
import app.theme.AppColors

internal class ComposableLabel(
    private val kind: Int,
    private val value: String,
    private val selected: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Values other than 0 and 1 fall through to the single-line style, which uses the server
        // list colours instead of the general text colours.
        when (kind) {
            0 -> Text(
                text = value,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                color = if (selected) AppColors.textPrimary else AppColors.textSecondary,
                style = MaterialTheme.typography.labelMedium,
            )
            1 -> Row(
                modifier = Modifier.padding(14.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column all the width the icon leaves free, which keeps
                // the check mark at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    // Only this style shows value passed through k4.n7_2.s; the other two styles
                    // show the raw value.
                    Text(
                        text = k4.n7_2.s(value),
                        color = AppColors.textPrimary,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Only the "vless" entry gets a second, smaller line, whose text
                    // localizedStrings picks from the five variants given.
                    if (value == "vless") {
                        val text = localizedStrings(
                            "Default",
                            "\u0627\u0641\u062a\u0631\u0627\u0636\u064a",
                            "\u9ed8\u8ba4",
                            "\u067e\u06cc\u0634\u200c\u0641\u0631\u0636",
                            "Varsay\u0131lan",
                        )
                        Text(
                            text = text,
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // The check mark has a null contentDescription, so accessibility services treat it
                // as decorative.
                if (selected) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        tint = AppColors.accent,
                    )
                }
            }
            else -> Text(
                text = value,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                color = if (selected) ServerListUi.selectedText else ServerListUi.unselectedText,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
