/*
 * Compose building blocks for the premium redeem flow: message cards, titled gift sections, the
 * redeem dialog, the redemption history list, a success banner and expiry date text. Most wrap a
 * session2 renderer in a styled surface and pass state and callbacks straight through.
 * RedemptionHistorySection reads the active promo and pending summary from one RedeemState and
 * chooses which rows to show.
 */
package app.main

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.session2.EmptyStateContent
import app.session2.PremiumContent
import app.session2.PremiumRedeemed
import app.session2.PromoRedeemSuccessState
import app.session2.PromoScannerState
import app.session2.PromoSection
import app.session2.RedeemState
import app.session2.RenderSlotContent
import app.session2.TrialStatusContent
import app.session2.EltetoCardRenderer
import app.session2.currentLocale
import app.session2.t
import app.theme.Colors
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

@Composable
fun RedeemMessageSection(
    message: String,
    kind: String
) {
    // The surface is full width so the card lines up with the other sections, and kind and message
    // reach the renderer unchanged.
    ContentSurface(modifier = Modifier.fillMaxWidth()) {
        EltetoCardRenderer(
            kind = kind,
            primaryText = message
        )
    }
}

@Composable
fun GiftCodeRow(title: String, accent: Color, content: @Composable () -> Unit) {
    // The card has 18dp corners, a semi-transparent card background and an outline border, and
    // accent is only forwarded to PromoSection.
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Colors.cardBackground.copy(alpha = 0.46f), border = BorderStroke(1.dp, Colors.outline)) { PromoSection(title = title, accent = accent, content = content) }
}

@Composable
fun RedeemDialog(
    uiState: RedeemState,
    scannerState: PromoScannerState?,
    onDismiss: () -> Unit,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
    onScan: () -> Unit,
    onRefreshStatus: () -> Unit,
    modifier: Modifier
) {
    // The caller's modifier is applied first. The dialog is then made one accessibility traversal
    // group, tagged for UI tests, capped at 560dp wide and kept between 420dp and 640dp tall.
    Surface(modifier = modifier.semantics { isTraversalGroup = true }.testTag("elteto.account.redeem.dialog").widthIn(max = 560.dp).fillMaxWidth().heightIn(min = 420.dp, max = 640.dp), shape = RoundedCornerShape(28.dp), color = Colors.surface, border = BorderStroke(1.dp, Colors.outline)) {
        PremiumContent(
            state = uiState,
            onCodeChange = onCodeChange,
            scannerState = scannerState,
            onDismiss = onDismiss,
            onScan = onScan,
            onSubmit = onSubmit,
            onRefreshStatus = onRefreshStatus,
        )
    }
}

@Composable
fun RedemptionHistorySection(state: RedeemState) {
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(t("Redemption History", "سجل الاسترداد", "兑换记录", "سابقه ردیم", "Kullanım Geçmişi"), color = Colors.textPrimary, style = MaterialTheme.typography.titleMedium)
        // Both rows come from the same optional activePromo, so when it is null neither row is
        // shown.
        val active = state.activePromo?.activePromo
        val trial = state.activePromo?.pendingSummary
        if (active != null) {
            GiftCodeRow(
                title = t("Active Premium Gift", "هدية Premium النشطة", "生效中的 Premium 礼包", "هدیه Premium فعال", "Aktif Premium Hediyesi"),
                accent = Colors.success,
            ) { PremiumRedeemed(status = active) }
        }
        if (trial != null) {
            GiftCodeRow(
                title = t("Your Premium trial has ended", "انتهت تجربة Premium", "您的 Premium 体验已结束", "تجربه Premium شما تمام شد", "Premium denemeniz sona erdi"),
                accent = Colors.warning,
            ) { TrialStatusContent(summary = trial) }
        }
        // The placeholder waits until status loading finishes, so it does not flash before data
        // arrives. An active gift and an ended trial can both show at once.
        if (active == null && trial == null && !state.isLoadingStatus) {
            ContentSurface(modifier = Modifier.fillMaxWidth()) {
                EmptyStateContent()
            }
        }
    }
}

@Composable
fun ExpiryBanner(slot: PromoRedeemSuccessState) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = Colors.success.copy(alpha = 0.12f), border = BorderStroke(1.dp, Colors.success.copy(alpha = 0.22f))) {
        RenderSlotContent(state = slot)
    }
}

@Composable
fun formatExpiryDate(raw: String): String {
    // This expects an ISO-8601 timestamp with an offset, keeps that offset's wall-clock time, and
    // uses the current locale for the month abbreviation. Any parse or format failure returns the
    // raw text unchanged.
    return runCatching {
        OffsetDateTime
            .parse(raw)
            .format(DateTimeFormatter.ofPattern("MMM d, HH:mm", currentLocale()))
    }.getOrElse { raw }
}
