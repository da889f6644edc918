/*
 * Renders the trial usage panel for a PromoPendingSummary in Compose, with the layout chosen by
 * the mode passed to the constructor. Both branches build the same summary line. The traffic used
 * is formatted by ByteFormatter for the current locale and fills %s, and the server count fills
 * %d. Mode 0 puts a headline and that line inside a padded Column. Other modes emit the summary
 * and the expiry date as two separate Texts, so the caller's container decides how they are laid
 * out.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.main.ByteFormatter
import app.main.formatExpiryDate
import app.model.PromoPendingSummary
import app.theme.AppColors

/**
 * Trial usage content. `mode` 0 shows the "trial has ended" headline followed by
 * the usage summary; any other mode shows the usage summary followed by the
 * formatted date.
 */
internal class TrialStatusContent(
    private val usage: PromoPendingSummary,
    private val mode: Int,
) : @Composable (Composer, Int) -> Unit {
    /**
     * The localization and formatting helpers below are composable, so they resolve text inside
     * this composition.
     */
    @Composable
    override fun invoke(p1: Composer, p2: Int) {
        // mode is fixed when the object is built, so an instance renders the same branch on every
        // recomposition; every value other than 0, negatives included, goes to else.
        when (mode) {
            0 -> {
                // The padding is 14 dp horizontally and 12 dp vertically around both lines, while
                // spacedBy adds 6 dp only between the headline and the summary, not before or
                // after them.
                Column(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // The variants are passed by position, with the English text first, so each
                    // variant here lines up with the variant in the same position in the two
                    // localizedFormat calls below.
                    Text(
                        text = localizedText(
                            "Your Premium trial has ended",
                            "\u0627\u0646\u062a\u0647\u062a \u062a\u062c\u0631\u0628\u0629 Premium",
                            "\u60a8\u7684 Premium \u4f53\u9a8c\u5df2\u7ed3\u675f",
                            "\u062a\u062c\u0631\u0628\u0647 Premium \u0634\u0645\u0627 \u062a\u0645\u0627\u0645 \u0634\u062f",
                            "Premium denemeniz sona erdi",
                        ),
                        color = AppColors.TextPrimary,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Every variant keeps exactly one %s before one %d, matching the order of the
                    // spread array; if formatByteSize returned "1.5 GB" and serversUsedCount were
                    // 3, the English text would read "you used 1.5 GB of data across 3 servers."
                    Text(
                        text = localizedFormat(
                            "During your trial, you used %s of data across %d servers.",
                            "\u062e\u0644\u0627\u0644 \u0627\u0644\u062a\u062c\u0631\u0628\u0629 \u0627\u0633\u062a\u062e\u062f\u0645\u062a %s \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0639\u0628\u0631 %d \u062e\u0648\u0627\u062f\u0645.",
                            "\u4f53\u9a8c\u671f\u95f4\uff0c\u60a8\u5171\u4f7f\u7528\u4e86 %s \u6d41\u91cf\uff0c\u8986\u76d6 %d \u4e2a\u670d\u52a1\u5668\u3002",
                            "\u062f\u0631 \u062f\u0648\u0631\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc %s \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0648\u06cc %d \u0633\u0631\u0648\u0631 \u0645\u0635\u0631\u0641 \u0634\u062f.",
                            "Deneme s\u0131ras\u0131nda %s veri kulland\u0131n\u0131z ve %d sunucuya ba\u011fland\u0131n\u0131z.",
                            *arrayOf<Any?>(
                                ByteFormatter.formatByteSize(usage.trafficUsedDuring, currentLocale()),
                                usage.serversUsedCount,
                            ),
                        ),
                        color = AppColors.TextSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            else -> {
                // This repeats the mode 0 summary word for word without sharing it, so a wording
                // change must be made in both places; here it has no padding or Column of its own.
                Text(
                    text = localizedFormat(
                        "During your trial, you used %s of data across %d servers.",
                        "\u062e\u0644\u0627\u0644 \u0627\u0644\u062a\u062c\u0631\u0628\u0629 \u0627\u0633\u062a\u062e\u062f\u0645\u062a %s \u0645\u0646 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0639\u0628\u0631 %d \u062e\u0648\u0627\u062f\u0645.",
                        "\u4f53\u9a8c\u671f\u95f4\uff0c\u60a8\u5171\u4f7f\u7528\u4e86 %s \u6d41\u91cf\uff0c\u8986\u76d6 %d \u4e2a\u670d\u52a1\u5668\u3002",
                        "\u062f\u0631 \u062f\u0648\u0631\u0647 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc %s \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0648\u06cc %d \u0633\u0631\u0648\u0631 \u0645\u0635\u0631\u0641 \u0634\u062f.",
                        "Deneme s\u0131ras\u0131nda %s veri kulland\u0131n\u0131z ve %d sunucuya ba\u011fland\u0131n\u0131z.",
                        *arrayOf<Any?>(
                            ByteFormatter.formatByteSize(usage.trafficUsedDuring, currentLocale()),
                            usage.serversUsedCount,
                        ),
                    ),
                    color = AppColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The expiry date always follows the summary in this branch and is formatted
                // in this composition, so it follows the current locale.
                Text(
                    text = formatExpiryDate(usage.expiredAt),
                    color = AppColors.TextSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
