/*
 * Draws a traffic usage card: a header with a fixed label and the given title, a thin progress
 * bar, and a row showing bytes used against the total or against an unlimited label. The
 * highlighted flag switches both the title and the bar fill to warning colors, and byte values are
 * formatted for the given locale.
 */
package app.session2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.main.ByteFormatter
import app.model.Authenticated
import app.model.GuestAccount
import app.model.LoggedOutState
import app.theme.ProgressDefault
import app.theme.ProgressWarning
import app.theme.TextPrimary
import app.theme.TextSecondary
import app.theme.TextWarning
import app.theme.TrackBackground
import java.util.Locale

@Composable
internal fun TrafficUsageContent(
    highlighted: Boolean,
    title: String,
    strokeWidth: Float,
    unlimited: Boolean,
    usedBytes: Long,
    locale: Locale,
    totalBytes: Long,
    uiState: AccountState,
) {
    Column(
        modifier = Modifier.padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // localizedText picks one of five variants, with the English text first.
            Text(
                localizedText("Traffic Usage", "\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a", "\u6570\u636e\u7528\u91cf", "\u0645\u0635\u0631\u0641 \u062a\u0631\u0627\u0641\u06cc\u06a9", "Trafik Kullan\u0131m\u0131"),
                color = TextSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
            // The title takes the warning color when highlighted, matching the bar fill below.
            Text(
                title,
                color = if (highlighted) TextWarning else TextSecondary,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        // Progress track with the filled fraction drawn on top.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(TrackBackground),
        ) {
            // fillMaxWidth treats strokeWidth as a fraction of the track, so 0.25 fills a quarter;
            // the 999 dp radius exceeds the 6 dp height, and Compose clamps it to fully rounded
            // ends.
            Box(
                modifier = Modifier
                    .fillMaxWidth(strokeWidth)
                    .height(6.dp)
                    .clip(RoundedCornerShape(999.dp))
                    .background(if (highlighted) ProgressWarning else ProgressDefault),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The used label is formatted once and shared by both branches.
            val usedLabel = ByteFormatter.formatByteSize(usedBytes, locale)
            // Byte counts are wrapped in left-to-right isolates for RTL locales.
            val usageValue =
                if (unlimited) {
                    // Only the used amount is isolated here, so the localized suffix keeps its own
                    // direction.
                    localizedFormat(
                        "%s / Unlimited",
                        "%s / \u063a\u064a\u0631 \u0645\u062d\u062f\u0648\u062f",
                        "%s / \u4e0d\u9650\u91cf",
                        "%s / \u0646\u0627\u0645\u062d\u062f\u0648\u062f",
                        "%s / S\u0131n\u0131rs\u0131z",
                        "\u2066" + usedLabel + "\u2069",
                    )
                } else {
                    // Both amounts and the slash go into one isolate, so they read used / total in
                    // any layout direction.
                    val total = ByteFormatter.formatByteSize(totalBytes, locale)
                    "\u2066" + "$usedLabel / $total" + "\u2069"
                }
            Text(
                usageValue,
                color = TextPrimary,
                style = MaterialTheme.typography.bodySmall,
            )
            when (uiState.sessionState) {
                LoggedOutState,
                is GuestAccount,
                is Authenticated,
                -> Unit
            }
        }
    }
}
