package com.elteto.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoChip
import com.elteto.core.model.PaywallPackage
import com.elteto.core.model.PaywallPackageType

// The list of plan cards. Each card is a tappable surface showing the plan title,
// a badge for the annual plan, the billing period and the price.
@Composable
private fun PaywallPlansSection(
    packages: List<PaywallPackage>,
    selectedPlanId: String?,
    onPlanSelected: (String) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Selection matches by identifier, so a null selectedPlanId highlights no card and
        // duplicate identifiers would highlight every match. An empty list renders an empty
        // column.
        packages.forEach { pp ->
            val isSelected = pp.identifier == selectedPlanId
            // Tapping always reports the card's identifier, even when it is already selected.
            // Selection only changes the fill alpha (0.26 vs 0.14) and the border (2dp accent vs
            // 1dp default).
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onPlanSelected(pp.identifier) },
                shape = RoundedCornerShape(18.dp),
                color = EltetoColors.bgPrimary.copy(alpha = if (isSelected) 0.26f else 0.14f),
                border = BorderStroke(
                    width = if (isSelected) 2.dp else 1.dp,
                    color = if (isSelected) EltetoColors.accentPrimary else EltetoColors.borderDefault,
                ),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1f gives this column all width the price does not need, so the price
                    // stays at the right edge.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // A blank title falls back to the localized name of the package type.
                            Text(
                                text = pp.title.ifBlank { localizedPaywallPackageType(pp.packageType) },
                                color = EltetoColors.textPrimary,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            // The badge follows the package type alone, not the price, so every
                            // annual package gets it.
                            if (pp.packageType == PaywallPackageType.ANNUAL) {
                                EltetoChip(
                                    text = localizedString("Best Value", "أفضل قيمة", "最超值", "بهترین ارزش", "En İyi Değer"),
                                    borderColor = EltetoColors.accentPrimary,
                                    containerColor = EltetoColors.accentPrimary.copy(alpha = 0.24f),
                                    contentColor = EltetoColors.accentPrimary.copy(alpha = 0.12f),
                                )
                            }
                        }
                        Text(
                            text = localizedPaywallPackagePeriod(pp.packageType),
                            color = EltetoColors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The price text is shown as given, with no formatting here.
                    Text(
                        text = pp.priceText,
                        color = EltetoColors.textPrimary,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }
        }
    }
}
