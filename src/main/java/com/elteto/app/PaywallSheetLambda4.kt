/*
 * Renders the small, muted Privacy label, styled like Terms. Each localizedString call here passes
 * its text in the same order: English, Arabic, Chinese, Persian, then Turkish.
 */
package com.elteto.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

internal object PaywallSheetLambda4 {
    @Composable
    fun RowScope.Content() {
        Text(
            text = localizedString(
                "Privacy",
                "الخصوصية",
                "隐私",
                "حریم خصوصی",
                "Gizlilik",
            ),
            style = MaterialTheme.typography.labelSmall,
            color = EltetoColors.TextMuted,
        )
    }
}
