/*
 * Draws the referral feature in Jetpack Compose: a compact placeholder that shows a spinner, an
 * invite summary or a retryable error, and a dialog with counts, share and copy buttons, reward
 * milestones and recent referrals. All composables read one ReferralUiState passed down by the
 * caller and report user actions only through lambdas, so claim, copy and retry work happens
 * outside these functions. Text comes from localizedString and localizedTemplate with five
 * variants per message, and server error codes become readable sentences through
 * localizedReferralErrorMessage. The dialog remembers which milestone was tapped so that only that
 * card shows a spinner while a claim runs.
 */
package com.elteto.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.elteto.core.designsystem.EltetoChip
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.model.ReferralHistoryItem
import com.elteto.core.model.ReferralMilestone
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Pill-shaped button used for share, copy, close and retry. The Surface itself takes onClick, so
 * the whole rounded area, padding included, is the touch target; the label is drawn in the accent
 * color over a translucent card background.
 */
@Composable
fun ActionButton(
    label: String,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(14.dp),
        color = EltetoColors.BgCard.copy(alpha = 0.36f),
        border = BorderStroke(1.dp, EltetoColors.BorderDefault),
    ) {
        Text(
            text = label,
            color = EltetoColors.AccentPrimary,
            modifier = Modifier.padding(
                horizontal = 12.dp,
                vertical = 7.dp,
            ),
        )
    }
}

/**
 * Hosts the details content in a platform dialog. Back press or a tap outside calls the same
 * onDismiss that the Close button inside the content uses, so the caller hides the dialog from one
 * place.
 */
@Composable
fun ReferralDetailsDialog(
    uiState: ReferralUiState,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onCopyCode: () -> Unit,
    onCopyLink: () -> Unit,
    onClaimReward: (ReferralMilestone) -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        ReferralDetailsContent(
            state = uiState,
            onDismiss = onDismiss,
            onShare = onShare,
            onCopyCode = onCopyCode,
            onCopyLink = onCopyLink,
            onClaimReward = onClaimReward,
        )
    }
}

/**
 * Shows an already-localized error message as the text of a button, so tapping the message itself
 * triggers onRetry; no separate retry label is drawn.
 */
@Composable
internal fun ReferralErrorState(
    message: String,
    onRetry: () -> Unit,
) {
    ContentSurface(modifier = Modifier.fillMaxWidth()) {
        ActionButton(
            label = message,
            onClick = onRetry,
        )
    }
}

/**
 * One row of referral history: masked email and localized status on the left, and on the right the
 * completion day, drawn only when completedAt is not null.
 */
@Composable
fun ReferralStatusRow(item: ReferralHistoryItem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The weight makes this column take the width left after the date, so a long masked email
        // is cut to one line with an ellipsis instead of pushing the date off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = item.emailMasked,
                color = EltetoColors.TextPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge,
            )

            // Known status codes are localized; anything else is shown as received.
            val statusText = when (item.status.trim().lowercase(Locale.US)) {
                "completed" -> localizedString(
                    "Completed",
                    "\u0645\u0643\u062a\u0645\u0644",
                    "\u5df2\u5b8c\u6210",
                    "\u062a\u06a9\u0645\u06cc\u0644\u200c\u0634\u062f\u0647",
                    "Tamamland\u0131",
                )
                "pending" -> localizedString(
                    "Pending",
                    "\u0642\u064a\u062f \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631",
                    "\u5f85\u5b8c\u6210",
                    "\u062f\u0631 \u0627\u0646\u062a\u0638\u0627\u0631",
                    "Bekliyor",
                )
                else -> item.status
            }

            // statusText is matched after trimming and lowercasing with Locale.US, so " Completed
            // " or "PENDING" still get localized text, while the else branch shows the raw value
            // untrimmed.
            Text(
                text = statusText,
                color = EltetoColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // completedAt is expected as an ISO-8601 timestamp with an offset; any parse or format
        // exception is caught by runCatching and the raw string is shown instead, so a bad value
        // does not crash the row.
        item.completedAt?.let { completedAt ->
            Text(
                text = runCatching {
                    // Only month and day are kept, in MM-dd order, formatted with
                    // currentAppLocale(); the offset in the source is kept as given and not
                    // converted to the device time zone.
                    OffsetDateTime.parse(completedAt)
                        .format(DateTimeFormatter.ofPattern("MM-dd", currentAppLocale()))
                }.getOrDefault(completedAt),
                color = EltetoColors.TextMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Small tinted tile with the label in the accent color above a bold value; the fill is the accent
 * at 12% alpha.
 */
@Composable
fun MetricItem(
    label: String,
    value: String,
    accent: Color,
) {
    // Modifier order matters here: clip comes before background so the rectangular fill is cut to
    // the 16dp rounded shape, and padding comes last so it spaces the text inside the tinted area.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(accent.copy(alpha = 0.12f), RectangleShape)
            .padding(
                horizontal = 12.dp,
                vertical = 10.dp,
            ),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = accent,
            style = MaterialTheme.typography.labelSmall,
        )

        Text(
            text = value,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Shows one reward milestone, its required completed referrals and reward days, and picks a
 * trailing element from three states checked in order: claimed gives a Claimed chip, reached gives
 * a Claim button, otherwise a Locked chip. isClaiming marks this card's own claim as running,
 * while isBusy blocks claiming for any reason.
 */
@Composable
fun MilestoneCard(
    item: ReferralMilestone,
    completedCount: Int,
    isClaiming: Boolean,
    isBusy: Boolean,
    onClaimReward: (ReferralMilestone) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = localizedTemplate(
                    "%d completed referrals",
                    "%d \u062f\u0639\u0648\u0627\u062a \u0645\u0643\u062a\u0645\u0644\u0629",
                    "%d \u4e2a\u5b8c\u6210\u9080\u8bf7",
                    "%d \u062f\u0639\u0648\u062a \u062a\u06a9\u0645\u06cc\u0644\u200c\u0634\u062f\u0647",
                    "%d tamamlanan davet",
                    item.count,
                ),
                color = EltetoColors.TextPrimary,
                style = MaterialTheme.typography.labelLarge,
            )

            Text(
                text = localizedTemplate(
                    "Reward: %d premium days",
                    "\u0627\u0644\u0645\u0643\u0627\u0641\u0623\u0629: %d \u0623\u064a\u0627\u0645 Premium",
                    "\u5956\u52b1\uff1a%d \u5929 Premium",
                    "\u067e\u0627\u062f\u0627\u0634: %d \u0631\u0648\u0632 Premium",
                    "\u00d6d\u00fcl: %d Premium g\u00fcn",
                    item.rewardDays,
                ),
                color = EltetoColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        when {
            // claimed is checked first, so a claimed milestone shows the chip even when
            // completedCount is far above its count.
            item.claimed -> {
                val claimedColor = EltetoColors.StatusConnected
                EltetoChip(
                    label = localizedString(
                        "Claimed",
                        "\u062a\u0645 \u0627\u0644\u0627\u0633\u062a\u0644\u0627\u0645",
                        "\u5df2\u9886\u53d6",
                        "\u062f\u0631\u06cc\u0627\u0641\u062a\u200c\u0634\u062f\u0647",
                        "Al\u0131nd\u0131",
                    ),
                    textColor = claimedColor,
                    borderColor = claimedColor.copy(alpha = 0.22f),
                    backgroundColor = claimedColor.copy(alpha = 0.12f),
                )
            }

            // The threshold is inclusive: with item.count 5, completedCount 5 shows the button and
            // 4 falls through to Locked. The button is disabled while this claim runs or isBusy is
            // set, so a second tap cannot send another claim.
            completedCount >= item.count -> TextButton(
                onClick = { onClaimReward(item) },
                enabled = !isClaiming && !isBusy,
            ) {
                // While isClaiming is true the label becomes a small spinner, so the button keeps
                // its place in the row.
                ClaimButtonLabel(isClaiming = isClaiming)
            }

            else -> EltetoChip(
                label = localizedString(
                    "Locked",
                    "\u0645\u0642\u0641\u0644",
                    "\u672a\u89e3\u9501",
                    "\u0642\u0641\u0644",
                    "Kilitli",
                ),
                textColor = EltetoColors.TextMuted,
                borderColor = EltetoColors.BorderDefault,
                backgroundColor = EltetoColors.BgCard.copy(alpha = 0.24f),
            )
        }
    }
}

/**
 * Chooses what the compact referral slot shows, checking in order: a spinner only while loading
 * with no status yet, the summary card whenever a status exists, even during a reload, and
 * otherwise the mapped error with retry. With no status, no loading and a null errorMessage,
 * nothing is drawn.
 */
@Composable
fun ReferralPlaceholderState(
    uiState: ReferralUiState,
    onOpenDetails: () -> Unit,
    onShare: () -> Unit,
    onCopyCode: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    when {
        uiState.isLoading && uiState.status == null -> {
            // The caller's modifier is applied only in this branch; the summary card and error
            // branches lay out without it.
            ContentSurface(modifier = modifier.fillMaxWidth()) {
                CircularProgressIndicator()
            }
        }

        uiState.status != null -> {
            ReferralSummaryCard(
                state = uiState,
                onOpenDetails = onOpenDetails,
                onShare = onShare,
                onCopyCode = onCopyCode,
            )
        }

        else -> {
            uiState.errorMessage?.let {
                // The raw error code is translated before display, so the button reads as a
                // localized sentence rather than a code such as rate_limited.
                ReferralErrorState(
                    message = localizedReferralErrorMessage(it),
                    onRetry = onRetry
                )
            }
        }
    }
}

/**
 * Renders the invite sentence in the shared card frame; localizedReferralInviteMessage decides
 * whether it carries the link or the code.
 */
@Composable
fun ReferralSummaryCard(
    state: ReferralUiState,
    onOpenDetails: () -> Unit,
    onShare: () -> Unit,
    onCopyCode: () -> Unit,
) {
    ContentSurface(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = localizedReferralInviteMessage(state),
            color = EltetoColors.TextPrimary,
        )
    }
}

/**
 * Returns the color matching the state MilestoneCard shows for the same milestone, using the same
 * order: claimed first, then reached when completedCount is at or above count, otherwise muted.
 * Both functions must change together to stay in step.
 */
@Composable
fun referralMilestoneAccent(item: ReferralMilestone, completedCount: Int): Color {
    return when {
        item.claimed -> EltetoColors.StatusConnected
        completedCount >= item.count -> EltetoColors.AccentPrimary
        else -> EltetoColors.TextMuted
    }
}

/**
 * Builds the shareable invite text. The link is read from uiState.status, and a null status, a
 * null link or a blank link all lead to the code-based sentence; in both templates the first %s is
 * the app name and the second the link or code.
 */
@Composable
fun localizedReferralInviteMessage(uiState: ReferralUiState): String {
    val link = uiState.status?.referralLink?.takeIf { it.isNotBlank() }
    return if (link != null) {
        localizedTemplate(
            "Join me on %s with my invite link: %s",
            "\u0627\u0646\u0636\u0645 \u0625\u0644\u064a\u0651 \u0641\u064a %s \u0639\u0628\u0631 \u0631\u0627\u0628\u0637 \u0627\u0644\u062f\u0639\u0648\u0629 \u0627\u0644\u062e\u0627\u0635 \u0628\u064a: %s",
            "\u901a\u8fc7\u6211\u7684\u9080\u8bf7\u94fe\u63a5\u52a0\u5165 %s\uff1a%s",
            "\u0628\u0627 \u0644\u06cc\u0646\u06a9 \u062f\u0639\u0648\u062a \u0645\u0646 \u0628\u0647 %s \u0628\u067e\u06cc\u0648\u0646\u062f: %s",
            "Davet ba\u011flant\u0131mla %s'e kat\u0131l: %s",
            "ExampleApp",
            link,
        )
    } else {
        // Used whenever no usable link exists, including while status has not loaded yet;
        // referralCode is inserted as it stands.
        localizedTemplate(
            "Use my %s invite code: %s",
            "\u0627\u0633\u062a\u062e\u062f\u0645 \u0631\u0645\u0632 \u0627\u0644\u062f\u0639\u0648\u0629 \u0627\u0644\u062e\u0627\u0635 \u0628\u064a \u0641\u064a %s: %s",
            "\u4f7f\u7528\u6211\u7684 %s \u9080\u8bf7\u7801\uff1a%s",
            "\u0627\u0632 \u06a9\u062f \u062f\u0639\u0648\u062a %s \u0645\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646: %s",
            "%s davet kodumu kullan: %s",
            "ExampleApp",
            uiState.referralCode,
        )
    }
}

@Composable
fun localizedReferralErrorMessage(message: String?): String {
    val code = message?.trim()?.lowercase(Locale.US).orEmpty()
    return when (code) {
        "referral_status_load_failed" -> localizedString(
            "Unable to load referral rewards right now.",
            "\u062a\u0639\u0630\u0631 \u062a\u062d\u0645\u064a\u0644 \u0645\u0643\u0627\u0641\u0622\u062a \u0627\u0644\u062f\u0639\u0648\u0627\u062a \u0627\u0644\u0622\u0646.",
            "\u5f53\u524d\u65e0\u6cd5\u52a0\u8f7d\u9080\u8bf7\u5956\u52b1\u3002",
            "\u0641\u0639\u0644\u0627\u064b \u0627\u0645\u06a9\u0627\u0646 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u067e\u0627\u062f\u0627\u0634 \u062f\u0639\u0648\u062a \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.",
            "Davet \u00f6d\u00fclleri \u015fu anda y\u00fcklenemiyor.",
        )

        "referral_action_failed" -> localizedString(
            "Referral action failed. Please try again.",
            "\u0641\u0634\u0644 \u0625\u062c\u0631\u0627\u0621 \u0627\u0644\u062f\u0639\u0648\u0629. \u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
            "\u9080\u8bf7\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002",
            "\u0639\u0645\u0644\u06cc\u0627\u062a \u062f\u0639\u0648\u062a \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f. \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
            "Davet i\u015flemi ba\u015far\u0131s\u0131z oldu. Tekrar deneyin.",
        )

        "rate_limited" -> localizedString(
            "Too many attempts. Please wait and try again.",
            "\u0645\u062d\u0627\u0648\u0644\u0627\u062a \u0643\u062b\u064a\u0631\u0629 \u062c\u062f\u064b\u0627. \u0627\u0646\u062a\u0638\u0631 \u062b\u0645 \u062d\u0627\u0648\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649.",
            "\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002",
            "\u062a\u0644\u0627\u0634\u200c\u0647\u0627\u06cc \u0632\u06cc\u0627\u062f. \u06a9\u0645\u06cc \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.",
            "\u00c7ok fazla deneme. L\u00fctfen bekleyip tekrar deneyin.",
        )

        "binding_window_expired" -> localizedString(
            "The invite binding window has expired.",
            "\u0627\u0646\u062a\u0647\u062a \u0645\u0647\u0644\u0629 \u0631\u0628\u0637 \u0627\u0644\u062f\u0639\u0648\u0629.",
            "\u9080\u8bf7\u7801\u7ed1\u5b9a\u7a97\u53e3\u5df2\u8fc7\u671f\u3002",
            "\u0628\u0627\u0632\u0647 \u0632\u0645\u0627\u0646\u06cc \u0627\u062a\u0635\u0627\u0644 \u06a9\u062f \u062f\u0639\u0648\u062a \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f\u0647 \u0627\u0633\u062a.",
            "Davet ba\u011flama s\u00fcresi doldu.",
        )

        "already_bound" -> localizedString(
            "An invite code is already bound on this account.",
            "\u064a\u0648\u062c\u062f \u0631\u0645\u0632 \u062f\u0639\u0648\u0629 \u0645\u0631\u062a\u0628\u0637 \u0628\u0627\u0644\u0641\u0639\u0644 \u0628\u0647\u0630\u0627 \u0627\u0644\u062d\u0633\u0627\u0628.",
            "\u8be5\u8d26\u6237\u5df2\u7ed1\u5b9a\u9080\u8bf7\u7801\u3002",
            "\u0627\u06cc\u0646 \u062d\u0633\u0627\u0628 \u0642\u0628\u0644\u0627\u064b \u06cc\u06a9 \u06a9\u062f \u062f\u0639\u0648\u062a \u0631\u0627 \u0645\u062a\u0635\u0644 \u06a9\u0631\u062f\u0647 \u0627\u0633\u062a.",
            "Bu hesapta zaten bir davet kodu ba\u011fl\u0131.",
        )

        "referral_refresh_failed" -> localizedString(
            "Done, but your account could not be refreshed yet. Pull to refresh in a moment.",
            "\u062a\u0645\u060c \u0644\u0643\u0646 \u062a\u0639\u0630\u0631 \u062a\u062d\u062f\u064a\u062b \u062d\u0633\u0627\u0628\u0643 \u0628\u0639\u062f. \u062d\u062f\u0651\u062b \u0628\u0639\u062f \u0644\u062d\u0638\u0627\u062a.",
            "\u64cd\u4f5c\u5df2\u5b8c\u6210\uff0c\u4f46\u8d26\u6237\u4fe1\u606f\u6682\u672a\u5237\u65b0\uff0c\u8bf7\u7a0d\u540e\u4e0b\u62c9\u5237\u65b0\u3002",
            "\u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u060c \u0627\u0645\u0627 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0647\u0646\u0648\u0632 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0646\u0634\u062f. \u06a9\u0645\u06cc \u0628\u0639\u062f \u062a\u0627\u0632\u0647\u200c\u0633\u0627\u0632\u06cc \u06a9\u0646\u06cc\u062f.",
            "Tamamland\u0131 ancak hesab\u0131n\u0131z hen\u00fcz yenilenemedi. Birazdan yenileyin.",
        )

        "invalid_referral_code" -> localizedString(
            "This invite code is invalid.",
            "\u0631\u0645\u0632 \u0627\u0644\u062f\u0639\u0648\u0629 \u0647\u0630\u0627 \u063a\u064a\u0631 \u0635\u0627\u0644\u062d.",
            "\u8be5\u9080\u8bf7\u7801\u65e0\u6548\u3002",
            "\u0627\u06cc\u0646 \u06a9\u062f \u062f\u0639\u0648\u062a \u0646\u0627\u0645\u0639\u062a\u0628\u0631 \u0627\u0633\u062a.",
            "Bu davet kodu ge\u00e7ersiz.",
        )

        "self_referral" -> localizedString(
            "You cannot use your own invite code.",
            "\u0644\u0627 \u064a\u0645\u0643\u0646\u0643 \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0631\u0645\u0632 \u0627\u0644\u062f\u0639\u0648\u0629 \u0627\u0644\u062e\u0627\u0635 \u0628\u0643.",
            "\u4e0d\u80fd\u4f7f\u7528\u81ea\u5df1\u7684\u9080\u8bf7\u7801\u3002",
            "\u0646\u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u06a9\u062f \u062f\u0639\u0648\u062a \u062e\u0648\u062f\u062a\u0627\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0646\u06cc\u062f.",
            "Kendi davet kodunuzu kullanamazs\u0131n\u0131z.",
        )

        "already_claimed" -> localizedString(
            "This reward has already been claimed.",
            "\u062a\u0645 \u0627\u0633\u062a\u0644\u0627\u0645 \u0647\u0630\u0647 \u0627\u0644\u0645\u0643\u0627\u0641\u0623\u0629 \u0628\u0627\u0644\u0641\u0639\u0644.",
            "\u8be5\u5956\u52b1\u5df2\u9886\u53d6\u3002",
            "\u0627\u06cc\u0646 \u067e\u0627\u062f\u0627\u0634 \u0642\u0628\u0644\u0627\u064b \u062f\u0631\u06cc\u0627\u0641\u062a \u0634\u062f\u0647 \u0627\u0633\u062a.",
            "Bu \u00f6d\u00fcl zaten al\u0131nd\u0131.",
        )

        "milestone_not_reached" -> localizedString(
            "This reward is not claimable yet.",
            "\u0647\u0630\u0647 \u0627\u0644\u0645\u0643\u0627\u0641\u0623\u0629 \u063a\u064a\u0631 \u0645\u062a\u0627\u062d\u0629 \u0628\u0639\u062f.",
            "\u8be5\u5956\u52b1\u6682\u65f6\u8fd8\u4e0d\u80fd\u9886\u53d6\u3002",
            "\u0627\u06cc\u0646 \u067e\u0627\u062f\u0627\u0634 \u0647\u0646\u0648\u0632 \u0642\u0627\u0628\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u06cc\u0633\u062a.",
            "Bu \u00f6d\u00fcl hen\u00fcz al\u0131namaz.",
        )

        "referral_claim_failed" -> localizedString(
            "Unable to claim this reward right now.",
            "\u062a\u0639\u0630\u0631 \u0627\u0633\u062a\u0644\u0627\u0645 \u0647\u0630\u0647 \u0627\u0644\u0645\u0643\u0627\u0641\u0623\u0629 \u0627\u0644\u0622\u0646.",
            "\u5f53\u524d\u65e0\u6cd5\u9886\u53d6\u8be5\u5956\u52b1\u3002",
            "\u0641\u0639\u0644\u0627\u064b \u0627\u0645\u06a9\u0627\u0646 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u06cc\u0646 \u067e\u0627\u062f\u0627\u0634 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f.",
            "Bu \u00f6d\u00fcl \u015fu anda al\u0131nam\u0131yor.",
        )

        // Unknown codes are shown as received; blank ones fall back to a generic message.
        else -> message?.takeIf { it.isNotBlank() }
            ?: localizedString(
                "Referral action failed.",
                "\u0641\u0634\u0644 \u0625\u062c\u0631\u0627\u0621 \u0627\u0644\u062f\u0639\u0648\u0629.",
                "\u9080\u8bf7\u64cd\u4f5c\u5931\u8d25\u3002",
                "\u0639\u0645\u0644\u06cc\u0627\u062a \u062f\u0639\u0648\u062a \u0646\u0627\u0645\u0648\u0641\u0642 \u0628\u0648\u062f.",
                "Davet i\u015flemi ba\u015far\u0131s\u0131z oldu.",
            )
    }
}

/**
 * Shared card frame: a 24dp rounded surface with a border around a Column padded 20dp with
 * children spaced 14dp apart. content runs in ColumnScope, so callers place items directly in that
 * column.
 */
@Composable
private fun ContentSurface(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(24.dp),
        color = EltetoColors.BgCard,
        border = BorderStroke(1.dp, EltetoColors.BorderDefault),
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            content = content,
        )
    }
}

/**
 * Shows an 18dp spinner with a 2dp stroke while this milestone's claim runs, otherwise the
 * localized Claim text in the accent color.
 */
@Composable
private fun ClaimButtonLabel(isClaiming: Boolean) {
    if (isClaiming) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    } else {
        Text(localizedString("Claim", "استلام", "领取", "دریافت", "Al"), color = EltetoColors.AccentPrimary)
    }
}

/**
 * Code, counts, share and copy actions, milestones with their claim buttons, and recent
 * referrals.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ReferralDetailsContent(
    state: ReferralUiState,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onCopyCode: () -> Unit,
    onCopyLink: () -> Unit,
    onClaimReward: (ReferralMilestone) -> Unit,
) {
    // Width is capped at 560dp and otherwise fills the dialog; the test tag lets UI tests find the
    // details surface.
    ContentSurface(
        modifier = Modifier
            .widthIn(max = 560.dp)
            .fillMaxWidth()
            .testTag("elteto.referral.details"),
    ) {
        // This inner Column scrolls inside the padded frame, so long milestone or history lists
        // scroll while the border and padding stay in place.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                text = localizedString("Referral Details", "تفاصيل الدعوات", "邀请详情", "جزئیات دعوت", "Davet Detayları"),
                color = EltetoColors.TextPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            // Counts come straight from state: 3 completed and 1 pending give "3 completed · 1
            // pending" in the English variant.
            Text(
                text = localizedTemplate(
                    "%d completed · %d pending",
                    "%d مكتملة · %d قيد الانتظار",
                    "%d 已完成 · %d 待完成",
                    "%d تکمیل‌شده · %d در انتظار",
                    "%d tamamlandı · %d bekliyor",
                    state.completedReferralCount,
                    state.pendingReferralCount,
                ),
                color = EltetoColors.TextSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(text = localizedReferralInviteMessage(state), color = EltetoColors.TextPrimary)
            // Share and copy need a code; copy-link also needs a link.
            if (state.isCodeAvailable) {
                // FlowRow wraps the buttons onto a new line when the dialog is too narrow to hold
                // all of them side by side.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    ActionButton(localizedString("Share", "مشاركة", "分享", "اشتراک\u200cگذاری", "Paylaş"), onShare)
                    ActionButton(localizedString("Copy Code", "نسخ الرمز", "复制邀请码", "کپی کد", "Kodu Kopyala"), onCopyCode)
                    if (state.referralLink != null) {
                        ActionButton(localizedString("Copy Link", "نسخ الرابط", "复制链接", "کپی لینک", "Bağlantıyı Kopyala"), onCopyLink)
                    }
                }
            }
            // Errors appear inline in the disconnected color without a retry button, and the rest
            // of the dialog stays usable.
            state.errorMessage?.let {
                Text(text = localizedReferralErrorMessage(it), color = EltetoColors.StatusDisconnected)
            }
            if (state.milestones.isNotEmpty()) {
                Text(
                    text = localizedString("Milestones", "المعالم", "奖励里程碑", "نقاط پاداش", "Kilometre Taşları"),
                    color = EltetoColors.TextPrimary,
                    style = MaterialTheme.typography.titleMedium,
                )
                // Holds the count of the milestone last tapped, which picks the card that shows
                // the spinner. It is read only together with state.isClaiming, so a leftover value
                // after a claim ends has no effect; milestones sharing one count would both show
                // the spinner. It is remembered inside this if block, so the value is dropped when
                // milestones becomes empty.
                var claimingCount by remember { mutableStateOf<Int?>(null) }
                // isBusy includes isClaiming, so while any claim runs every Claim button is
                // disabled; loading and a positive cooldown also disable them, so 12 seconds
                // remaining keeps them off until the value reaches 0. The callback records the
                // count before forwarding, so the spinner lands on the tapped card.
                state.milestones.forEach { milestone ->
                    MilestoneCard(
                        item = milestone,
                        completedCount = state.completedReferralCount,
                        isClaiming = state.isClaiming && claimingCount == milestone.count,
                        isBusy = state.isLoading || state.claimCooldownSecondsRemaining > 0 || state.isClaiming,
                        onClaimReward = { claimingCount = it.count; onClaimReward(it) },
                    )
                }
            }
            // Each recent referral gets one row in list order, with no cap applied here; an empty
            // list draws nothing.
            state.recentReferrals.forEach { ReferralStatusRow(it) }
            // Close calls the same onDismiss that the dialog wrapper uses.
            ActionButton(localizedString("Close", "إغلاق", "关闭", "بستن", "Kapat"), onDismiss)
        }
    }
}

