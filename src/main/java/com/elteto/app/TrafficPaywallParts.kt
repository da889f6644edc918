/*
 * Compose pieces for the traffic paywall: full-width action buttons, selectable upgrade cards,
 * benefit rows and status lines for the rewarded-ad card. Both button forms turn a missing
 * callback into a no-op that is also disabled. The title form either draws its own outlined
 * destructive button or hands off to the text form. The cooldown line picks an end time, shows it
 * as a clock time, and calls its refresh callback once that time has passed.
 */
package com.elteto.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton
import com.elteto.core.model.RewardedAdEligibility
import kotlinx.coroutines.delay

/**
 * In the text form, primary selects the primary style and anything else the secondary style; both
 * fill the width.
 */
@Composable
internal fun TrafficPaywallActionButton(
    text: String,
    onClick: (() -> Unit)?,
    enabled: Boolean = true,
    primary: Boolean = false,
) {
    // Without a callback the button shows as disabled.
    if (primary) {
        EltetoPrimaryButton(text = text, onClick = onClick ?: {}, modifier = Modifier.fillMaxWidth(), enabled = enabled && onClick != null)
    } else {
        EltetoSecondaryButton(text = text, onClick = onClick ?: {}, modifier = Modifier.fillMaxWidth(), enabled = enabled && onClick != null)
    }
}

/** The same button in its [title] form; a destructive action shows its title in the status colour. */
@Composable
internal fun TrafficPaywallActionButton(
    onClick: (() -> Unit)?,
    title: String,
    enabled: Boolean,
    isDestructive: Boolean,
) {
    if (isDestructive) {
        OutlinedButton(onClick = onClick ?: {}, modifier = Modifier.fillMaxWidth(), enabled = enabled && onClick != null) {
            Text(title, color = EltetoColors.StatusDisconnected)
        }
    } else {
        // Primary is not passed here, so a non-destructive title button is always drawn in the
        // secondary style.
        TrafficPaywallActionButton(text = title, onClick = onClick, enabled = enabled)
    }
}

/** One of the two upgrade paths; the selected card carries the accent border. */
@Composable
internal fun TrafficPaywallChoiceCard(
    selected: Boolean,
    badge: String,
    title: String,
    value: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    isHighlyEmphasized: Boolean = false,
) {
    // Selection changes only the border, 2dp in the accent colour or 1dp in the default colour.
    // Emphasis changes only the fill, to the accent colour at 12% alpha. The two flags are
    // independent, so a card can be emphasized without being selected.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = if (isHighlyEmphasized) EltetoColors.AccentPrimary.copy(alpha = 0.12f) else EltetoColors.BgCard,
        border = BorderStroke(if (selected) 2.dp else 1.dp, if (selected) EltetoColors.AccentPrimary else EltetoColors.BorderDefault),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(badge, color = EltetoColors.AccentPrimary, style = MaterialTheme.typography.labelSmall)
            Text(title, color = EltetoColors.TextPrimary, style = MaterialTheme.typography.titleMedium)
            Text(value, color = EltetoColors.TextPrimary, fontWeight = FontWeight.Bold)
            Text(subtitle, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
internal fun PaywallBenefitRow(text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description because it is decorative and the text beside it
        // carries the meaning.
        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = EltetoColors.StatusConnected, modifier = Modifier.size(18.dp))
        Text(text, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
internal fun RewardLimitText(state: TrafficPaywallAdCardState) {
    // A reached weekly limit shows in the disconnected colour, and every other state shows in the
    // connecting colour.
    Text(
        text = localizedString("Limited", "محدود", "受限", "محدود", "Limitte"),
        color = if (state == TrafficPaywallAdCardState.WEEKLY_LIMIT_REACHED) EltetoColors.StatusDisconnected else EltetoColors.StatusConnecting,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** Shows when the cooldown ends and asks for fresh eligibility once it has. */
@Composable
internal fun RewardCooldownText(
    status: RewardedAdEligibility?,
    cooldownUntilEpochMs: Long?,
    onRefresh: () -> Unit,
) {
    // An explicit cooldown end wins over the eligibility's next eligible time. When both are null,
    // there is no time suffix and no refresh is scheduled.
    val until = cooldownUntilEpochMs ?: status?.nextEligibleAtEpochMillis
    Text(
        text = localizedString("Cooling down", "انتظار", "冷却中", "در انتظار", "Bekleniyor") +
            (until?.let { " · ${localizedClockTime(it)}" } ?: ""),
        color = EltetoColors.TextSecondary,
        style = MaterialTheme.typography.bodyMedium,
    )
    if (until != null) {
        // The effect is keyed on the end time, so a new end time cancels the pending wait and
        // starts a new one. Leaving composition also cancels it.
        LaunchedEffect(until) {
            // The remaining time is clamped at zero, so an end already in the past refreshes at
            // once. For example, an end 5000 ms ahead waits five seconds and then calls onRefresh.
            delay((until - System.currentTimeMillis()).coerceAtLeast(0L))
            onRefresh()
        }
    }
}
