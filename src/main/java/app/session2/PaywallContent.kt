/*
 * Renders a scrollable paywall card whose layout is driven entirely by the caller's parameters;
 * the only state it holds is the remembered scroll position. Content runs top to bottom: a close
 * control, an icon header with title and subtitle, and then plan cards. Those are two side-by-side
 * cards when showRecoveryOptions is true, otherwise one Premium card. Below come a comparison
 * block, a plans button, then either the free-traffic recovery panel or the exhausted-traffic
 * details, then support and legal links. At the end sits a Close button outside the recovery step,
 * or a hint text during it. Callbacks are passed straight through to buttons and to
 * FreeTrafficRecoveryPanel rather than handled here.
 */
package app.session2

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.buttons.PrimaryButton
import app.components.PlanOptionCard
import app.components.SecondaryButton
import app.components.StatusBanner
import app.components.trafficIcon
import app.links.openPrivacyPage
import app.links.openSupportPage
import app.links.openTermsPage
import app.notices.TrafficNotice
import app.theme.AppColors

/**
 * Stateless entry point: activity, onRequestReward and onRewardShown are used only by being
 * forwarded to FreeTrafficRecoveryPanel, and context is used only to open the support, terms and
 * privacy pages.
 */
@Composable
internal fun PaywallContent(
    showRecoveryOptions: Boolean,
    premiumBadge: String,
    trafficState: ConnectUiState,
    onPlansClick: () -> Unit,
    onDismiss: () -> Unit,
    title: String,
    subtitle: String,
    premiumSelected: Boolean,
    freePathSelected: Boolean,
    freeTrafficValue: String,
    freeTrafficDetail: String,
    rewardState: RewardAdState,
    rewardMessage: String,
    onRequestReward: () -> Unit,
    activity: Activity,
    onRewardShown: () -> Unit,
    onContinueFree: () -> Unit,
    continueFreeEnabled: Boolean,
    continueFreeLabel: String,
    onRecoveryAction: (String) -> Unit,
    context: Context,
) {
    // isTraversalGroup = true has accessibility services read the card's children as one group
    // before moving on to content around the card.
    Surface(
        modifier = Modifier.fillMaxWidth().semantics { isTraversalGroup = true },
        shape = RoundedCornerShape(28.dp),
        color = AppColors.surface,
        border = BorderStroke(1.dp, AppColors.outline),
    ) {
        // verticalScroll comes before padding, so the padding scrolls with the content;
        // spacedBy(16.dp) sets the gap between every top-level section below.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // onClick checks canDismiss again as well as using it for enabled, so onDismiss
                // fires only while dismissal is allowed; the overlay alpha drops from 0.82 to 0.42
                // to show the blocked state.
                Surface(
                    onClick = { if (trafficState.canDismiss) onDismiss() },
                    modifier = Modifier.testTag("elteto.traffic.paywall.close"),
                    enabled = trafficState.canDismiss,
                    shape = CircleShape,
                    color = AppColors.overlay.copy(alpha = if (trafficState.canDismiss) 0.82f else 0.42f),
                ) {
                    CloseIcon(trafficState)
                }
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A 52dp circle filled with the primary colour at 12% alpha sits behind a 24dp
                // icon, leaving a 14dp ring on each side.
                Box(
                    modifier = Modifier.size(52.dp).clip(CircleShape)
                        .background(AppColors.primary.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // contentDescription is null, so accessibility services skip the icon; the
                    // title below carries the meaning.
                    Icon(
                        trafficIcon,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = AppColors.primary,
                    )
                }
                // The test tag lets UI tests find the title, and the close control above has its
                // own tag.
                Text(
                    text = title,
                    modifier = Modifier.testTag("elteto.traffic.paywall.title"),
                    color = AppColors.textPrimary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = subtitle,
                    color = AppColors.textSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // showRecoveryOptions selects the layout: true gives a Premium card and a free-path
            // card sharing one row, false gives a single full-width Premium card.
            if (showRecoveryOptions) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Both cards in the row use weight(1f), so they split the row width equally
                    // after the 12dp gap; the arguments are positional and must stay in
                    // PlanOptionCard's parameter order.
                    PlanOptionCard(
                        Modifier.weight(1f),
                        premiumSelected,
                        premiumBadge,
                        localized("Premium", "Premium", "Premium", "Premium", "Premium"),
                        localized(
                            "Unlimited",
                            "\u063a\u064a\u0631 \u0645\u062d\u062f\u0648\u062f",
                            "\u65e0\u9650\u6d41\u91cf",
                            "\u0646\u0627\u0645\u062d\u062f\u0648\u062f",
                            "S\u0131n\u0131rs\u0131z",
                        ),
                        localized(
                            "All servers",
                            "\u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645",
                            "\u6240\u6709\u8282\u70b9",
                            "\u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627",
                            "T\u00fcm sunucular",
                        ),
                    )
                    // The free path card is highlighted while a reward is offered or already granted
                    val freePathHighlighted =
                        rewardState == RewardAdState.AVAILABLE || rewardState == RewardAdState.REWARD_GRANTED
                    // Unlike the Premium card, this one also receives freeTrafficValue,
                    // freeTrafficDetail and the highlight flag; for example rewardState AVAILABLE
                    // gives freePathHighlighted = true, while any state other than AVAILABLE or
                    // REWARD_GRANTED gives false.
                    PlanOptionCard(
                        Modifier.weight(1f),
                        freePathSelected,
                        localized(
                            "Free Path",
                            "\u0627\u0644\u0645\u0633\u0627\u0631 \u0627\u0644\u0645\u062c\u0627\u0646\u064a",
                            "\u514d\u8d39\u6062\u590d",
                            "\u0645\u0633\u06cc\u0631 \u0631\u0627\u06cc\u06af\u0627\u0646",
                            "\u00dccretsiz Yol",
                        ),
                        localized(
                            "Recovery",
                            "\u0627\u0644\u0627\u0633\u062a\u0639\u0627\u062f\u0629",
                            "\u6062\u590d\u8def\u5f84",
                            "\u0628\u0627\u0632\u06cc\u0627\u0628\u06cc",
                            "Kurtarma",
                        ),
                        freeTrafficValue,
                        freeTrafficDetail,
                        freePathHighlighted,
                    )
                }
            } else {
                // With no recovery options, Premium is the only plan shown, so its selected flag
                // is fixed at true instead of reading premiumSelected.
                PlanOptionCard(
                    Modifier.fillMaxWidth(),
                    true,
                    premiumBadge,
                    localized("Premium", "Premium", "Premium", "Premium", "Premium"),
                    localized(
                        "Unlimited",
                        "\u063a\u064a\u0631 \u0645\u062d\u062f\u0648\u062f",
                        "\u65e0\u9650\u6d41\u91cf",
                        "\u0646\u0627\u0645\u062d\u062f\u0648\u062f",
                        "S\u0131n\u0131rs\u0131z",
                    ),
                    localized(
                        "All servers",
                        "\u0643\u0644 \u0627\u0644\u062e\u0648\u0627\u062f\u0645",
                        "\u6240\u6709\u8282\u70b9",
                        "\u0647\u0645\u0647 \u0633\u0631\u0648\u0631\u0647\u0627",
                        "T\u00fcm sunucular",
                    ),
                )
            }
            // The comparison block is shown in both layouts, between the plan cards and the plans
            // button.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = AppColors.surfaceContainerHigh,
                border = BorderStroke(1.dp, AppColors.outline),
            ) {
                PlanComparisonDetails()
            }
            // Only the label depends on isRecoveryStep; both variants run the same onPlansClick
            // callback. Each branch passes five text variants to localized.
            val plansLabel = if (trafficState.isRecoveryStep) {
                localized(
                    "Upgrade to Premium",
                    "\u0627\u0644\u062a\u0631\u0642\u064a\u0629 \u0625\u0644\u0649 Premium",
                    "\u5347\u7ea7\u5230 Premium",
                    "\u0627\u0631\u062a\u0642\u0627 \u0628\u0647 Premium",
                    "Premium'a Y\u00fckselt",
                )
            } else {
                localized(
                    "Open Premium Plans",
                    "\u0627\u0641\u062a\u062d \u062e\u0637\u0637 Premium",
                    "\u6253\u5f00 Premium \u65b9\u6848",
                    "\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646 \u067e\u0644\u0646\u200c\u0647\u0627\u06cc Premium",
                    "Premium Planlar\u0131n\u0131 A\u00e7",
                )
            }
            // onPlansClick is also handed to FreeTrafficRecoveryPanel below, so in recovery mode
            // there are two routes to the plans.
            PrimaryButton(plansLabel, onPlansClick, Modifier.fillMaxWidth())
            // The status is read once here and used by both the section choice below and the
            // banner check further down.
            val trafficStatus = trafficState.trafficStatus
            // Recovery options take precedence: with showRecoveryOptions true and status
            // TRAFFIC_EXHAUSTED, the recovery panel appears and TrafficExhaustedDetails does not.
            if (showRecoveryOptions) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    color = AppColors.surface,
                    border = BorderStroke(1.dp, AppColors.outline),
                ) {
                    // All arguments are positional, so their order must match
                    // FreeTrafficRecoveryPanel's parameter list.
                    FreeTrafficRecoveryPanel(
                        rewardState,
                        trafficState,
                        rewardMessage,
                        onRequestReward,
                        activity,
                        onRewardShown,
                        onPlansClick,
                        onContinueFree,
                        continueFreeEnabled,
                        continueFreeLabel,
                        onRecoveryAction,
                    )
                }
            } else if (trafficStatus == TrafficStatus.TRAFFIC_EXHAUSTED) {
                // Reached only when recovery options are hidden and the free traffic is exhausted;
                // in any other status this section is left out.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(20.dp),
                    color = AppColors.surface,
                    border = BorderStroke(1.dp, AppColors.outline),
                ) {
                    TrafficExhaustedDetails()
                }
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The banner checks only trafficStatus and ignores showRecoveryOptions, so
                // exhausted traffic shows it in both layouts, even when the exhausted details
                // panel above is skipped.
                if (trafficStatus == TrafficStatus.TRAFFIC_EXHAUSTED) {
                    StatusBanner(TrafficNotice.FREE_TRAFFIC_USED_UP)
                }
                // Each link button passes the context to its page opener, which is the only use of
                // the context parameter.
                TextButton(onClick = { openSupportPage(context) }) {
                    SupportLinkLabel()
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TextButton(onClick = { openTermsPage(context) }) {
                        TermsLinkLabel()
                    }
                    // A muted separator glyph sits between the terms and privacy links, in the
                    // same row with 4dp spacing.
                    Text(
                        text = "\u00b7",
                        color = AppColors.textMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    TextButton(onClick = { openPrivacyPage(context) }) {
                        PrivacyLinkLabel()
                    }
                }
            }
            // Outside the recovery step a Close button calls onDismiss and is enabled only while
            // canDismiss is true; during the recovery step there is no close button, and the user
            // must choose upgrade or continue free.
            if (!trafficState.isRecoveryStep) {
                SecondaryButton(
                    localized("Close", "\u0625\u063a\u0644\u0627\u0642", "\u5173\u95ed", "\u0628\u0633\u062a\u0646", "Kapat"),
                    onDismiss,
                    trafficState.canDismiss,
                    false,
                )
            } else {
                // This hint replaces the Close button during the recovery step and names the two
                // actions that end it.
                Text(
                    text = localized(
                        "Choose Upgrade to Premium or Continue with free traffic to finish this recovery step.",
                        "\u0627\u062e\u062a\u0631 \u0627\u0644\u062a\u0631\u0642\u064a\u0629 \u0625\u0644\u0649 Premium \u0623\u0648 \u0627\u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0628\u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u062c\u0627\u0646\u064a\u0629 \u0644\u0625\u0646\u0647\u0627\u0621 \u062e\u0637\u0648\u0629 \u0627\u0644\u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0647\u0630\u0647.",
                        "\u8bf7\u9009\u62e9\u5347\u7ea7\u5230 Premium\uff0c\u6216\u7ee7\u7eed\u4f7f\u7528\u514d\u8d39\u6d41\u91cf\u6765\u5b8c\u6210\u8fd9\u4e00\u6b65\u6062\u590d\u3002",
                        "\u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0645 \u06a9\u0631\u062f\u0646 \u0627\u06cc\u0646 \u0645\u0631\u062d\u0644\u0647 \u0628\u0627\u0632\u06cc\u0627\u0628\u06cc\u060c \u06cc\u06a9\u06cc \u0627\u0632 \u00ab\u0627\u0631\u062a\u0642\u0627 \u0628\u0647 Premium\u00bb \u06cc\u0627 \u00ab\u0627\u062f\u0627\u0645\u0647 \u0628\u0627 \u062a\u0631\u0627\u0641\u06cc\u06a9 \u0631\u0627\u06cc\u06af\u0627\u0646\u00bb \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u06a9\u0646.",
                        "Bu kurtarma ad\u0131m\u0131n\u0131 tamamlamak i\u00e7in Premium'a y\u00fckseltmeyi veya \u00fccretsiz trafik ile devam etmeyi se\u00e7in.",
                    ),
                    color = AppColors.textMuted,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
