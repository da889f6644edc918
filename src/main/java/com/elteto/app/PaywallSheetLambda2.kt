/*
 * Renders the Restore Purchases label in the accent color, which sets it apart from the free
 * option's secondary color. As a RowScope extension, it runs only inside a row scope.
 */
package com.elteto.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

internal object PaywallSheetLambda2 {
    @Composable
    fun RowScope.Content() {
        Text(
            text = localizedString(
                "Restore Purchases",
                "استعادة المشتريات",
                "恢复购买",
                "بازیابی خریدها",
                "Satın Alımları Geri Yükle",
            ),
            color = EltetoColors.AccentPrimary,
        )
    }
}
