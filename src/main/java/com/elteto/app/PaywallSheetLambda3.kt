/*
 * Renders the Terms label in the labelSmall style and the muted color. It shares both with
 * PaywallSheetLambda4's Privacy label, so change them together to keep the pair matching.
 */
package com.elteto.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

internal object PaywallSheetLambda3 {
    @Composable
    fun RowScope.Content() {
        Text(
            text = localizedString(
                "Terms",
                "الشروط",
                "条款",
                "شرایط",
                "Şartlar",
            ),
            style = MaterialTheme.typography.labelSmall,
            color = EltetoColors.TextMuted,
        )
    }
}
