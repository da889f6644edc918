/*
 * Renders a card's body into an enclosing column in one of two layouts, picked by kind. Kind 0
 * stacks the title as muted text over the detail in uppercase. Any other kind puts a small
 * progress spinner beside a column that holds the title and the detail. The render function is an
 * extension on ColumnScope, so it can only be called from inside a Column's content.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import java.util.Locale

class EltetoCardRenderer(val title: String, val kind: Int, val detail: String) {
    @Composable
    fun ColumnScope.render() {
        when (kind) {
            0 -> {
                Text(
                    text = title,
                    color = AppColors.textMuted,
                    style = MaterialTheme.typography.l,
                )
                Text(
                    text = detail.uppercase(Locale.ROOT),
                    color = AppColors.textPrimary,
                    fontWeight = FontWeight.y,
                    style = MaterialTheme.typography.f,
                )
            }
            else -> {
                // Any kind other than 0 takes this branch.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.E,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        strokeWidth = 2.5.dp,
                    )
                    // Weight 1 gives the text column whatever width remains after the 22 dp
                    // spinner and the 12 dp gap.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.G,
                    ) {
                        Text(
                            text = title,
                            color = AppColors.textPrimary,
                            style = MaterialTheme.typography.i,
                        )
                        Text(
                            text = detail,
                            color = AppColors.textSecondary,
                            style = MaterialTheme.typography.l,
                        )
                    }
                }
            }
        }
    }
}
