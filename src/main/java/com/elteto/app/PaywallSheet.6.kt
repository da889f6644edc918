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
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoColors

@Composable
private fun ThreeOptionValueSection() {
    EltetoCard(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("elteto.paywall.three_option")
    ) {
        Text(
            text = "Free. Paid. Unlocked.",
            color = EltetoColors.textPrimary,
            style = MaterialTheme.typography.titleMedium
        )
        ThreeOptionLine("Free", "Public relays and normal access.")
        ThreeOptionLine("Paid", "Protected relays and approved servers.")
        ThreeOptionLine("Past offers", "Saved config files can stay usable.")
        Text(
            text = "Paid is required only for Elteto-managed protected routes.",
            color = EltetoColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun ThreeOptionLine(
    label: String,
    detail: String
) {
    // The 2dp gap keeps each label and its detail visually paired, while the card's own layout
    // spaces the rows apart.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = label,
            color = EltetoColors.textPrimary,
            style = MaterialTheme.typography.labelMedium
        )
        Text(
            text = detail,
            color = EltetoColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@Composable
private fun PaywallFeaturesSection() {
    EltetoCard(modifier = Modifier.fillMaxWidth()) {
        Text(
            text = "What This Paywall Covers",
            color = EltetoColors.textPrimary,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = "Paid routes, Paid setup, all approved Paid servers, high-speed routes, and one private Paid connection",
            color = EltetoColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = "Public relays stay free. Paid adds only Elteto-managed, bandwidth-limited routes and approved server access, not invisibility or zero logs.",
            color = EltetoColors.textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
        PaywallFeatureRow("High-speed Paid route")
        PaywallFeatureRow("Balanced Paid route")
        PaywallFeatureRow("Backup Paid route")
        PaywallFeatureRow("Paid Route Setup")
        PaywallFeatureRow("Exit Gateway, Bridge, and Split-Hop Paid servers")
        PaywallFeatureRow("Paid one-device access")
    }
}

@Composable
private fun PaywallFeatureRow(label: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Icon(
            imageVector = Icons.Outlined.CheckCircle,
            contentDescription = null,
            tint = EltetoColors.statusConnected,
            modifier = Modifier.size(18.dp)
        )
        Text(
            text = label,
            color = EltetoColors.textPrimary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun PaywallNoticeCard(noticeKind: PaywallNoticeKind) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = EltetoColors.bgPrimary.copy(alpha = 0.24f),
        border = BorderStroke(1.dp, EltetoColors.borderDefault)
    ) {
        Text(
            text = resolvePaywallNoticeMessage(noticeKind),
            style = MaterialTheme.typography.bodySmall,
            color = EltetoColors.textSecondary,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)
        )
    }
}

@Composable
private fun PaywallInlineError(kind: PaywallErrorKind, message: String) {
    Text(
        text = resolvePaywallErrorMessage(kind, message),
        color = EltetoColors.statusDisconnected,
        style = MaterialTheme.typography.bodySmall
    )
}
