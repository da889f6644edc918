/*
 * Draws a one-row status banner with a SectionCard holding the spinner icon on the left, then a
 * column of a header row and a body text. The header row places the title at the start. At the end
 * it places a one-line action label followed by a small fixed icon. The body text shows the
 * primary label, cut to secondaryLines lines. Colors and the label icon come from package-level
 * values.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun StatusBanner(
    spinnerIcon: ImageVector,
    primaryLabellen: String,
    secondaryLines: Int,
    title: String,
    actionLabellen: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SectionCard(spinnerIcon)
        // weight(1f) gives the column all the width left after the card and the spacing, so long
        // texts ellipsize instead of running past the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween keeps the title at the start and the action group at the end, whatever
            // their lengths.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    color = TitleTextColor,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The action label is limited to one line with an ellipsis, while the title
                    // has no line limit and can wrap.
                    Text(
                        text = actionLabellen,
                        color = LabelTextColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    // A null contentDescription keeps this decorative icon out of accessibility
                    // output.
                    Icon(
                        imageVector = LabelIcon,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = BodyTextColor,
                    )
                }
            }
            // secondaryLines becomes maxLines, and Compose requires it to be positive.
            Text(
                text = primaryLabellen,
                color = BodyTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = secondaryLines,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
