/*
 * Draws the referral details card. It has a header with the title, the completed and pending
 * counts and a close button. Below that come a wrapping row of action chips, an optional message,
 * then the progress and code sections, and the history section when referrals exist. It keeps no
 * state of its own: everything shown comes from ReferralUiState, and every user action goes up
 * through the callback parameters.
 */
package app.session2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.ui.SectionCard
import app.ui.localizeMessage

/**
 * FlowRow is marked with ExperimentalLayoutApi, which requires this opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ReferralDetailsCard(
    state: ReferralUiState,
    onClose: () -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onInvite: () -> Unit,
    onSubmit: (String) -> Unit,
) {
    // fillMaxWidth after widthIn fills narrow screens but caps the card at 560dp on wide ones.
    Surface(
        modifier = Modifier.widthIn(max = 560.dp).fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = AppColors.surface,
        border = BorderStroke(1.dp, AppColors.border),
    ) {
        // verticalScroll comes before padding, so the padding scrolls with the content and tall
        // content scrolls inside the bordered card.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column the space left after the close button is
                // measured, so long text wraps instead of pushing the button out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = localizedString(
                            "Referral Details",
                            "\u062a\u0641\u0627\u0635\u064a\u0644 \u0627\u0644\u062f\u0639\u0648\u0627\u062a",
                            "\u9080\u8bf7\u8be6\u60c5",
                            "\u062c\u0632\u0626\u06cc\u0627\u062a \u062f\u0639\u0648\u062a",
                            "Davet Detaylar\u0131",
                        ),
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // The first %d takes completedCount and the second takes pendingCount, so
                    // every variant must keep both placeholders in that order. For example, 3 and
                    // 2 give "3 completed · 2 pending".
                    Text(
                        text = localizedFormat(
                            "%d completed \u00b7 %d pending",
                            "%d \u0645\u0643\u062a\u0645\u0644\u0629 \u00b7 %d \u0642\u064a\u062f \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631",
                            "%d \u5df2\u5b8c\u6210 \u00b7 %d \u5f85\u5b8c\u6210",
                            "%d \u062a\u06a9\u0645\u06cc\u0644\u200c\u0634\u062f\u0647 \u00b7 %d \u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631",
                            "%d tamamland\u0131 \u00b7 %d bekliyor",
                            state.completedCount(),
                            state.pendingCount(),
                        ),
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // Passing onClick makes the whole circle the tap target for onClose.
                Surface(
                    onClick = onClose,
                    shape = CircleShape,
                    color = AppColors.accent.copy(alpha = 0.64f),
                ) {
                    CloseButtonIcon()
                }
            }
            // Chips that do not fit wrap to a new line, with 10dp between chips and between lines.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                ReferralActionChips(state, onCopy, onShare, onInvite)
            }
            // Shown only when message is non-null, after passing it through localizeMessage.
            state.message?.let {
                Text(
                    text = localizeMessage(it),
                    color = AppColors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            SectionCard(Modifier.fillMaxWidth()) {
                ReferralProgressSection(state)
            }
            SectionCard(Modifier.fillMaxWidth()) {
                ReferralCodeSection(state, onSubmit)
            }
            // A null info and an empty referral list both skip the history card.
            if ((state.info?.referrals ?: emptyList()).isNotEmpty()) {
                SectionCard(Modifier.fillMaxWidth()) {
                    ReferralHistorySection(state)
                }
            }
            // With spacedBy(16dp), the bottom gap becomes 16dp plus this 4dp plus the 18dp
            // padding.
            Spacer(Modifier.height(4.dp))
        }
    }
}
