/*
 * Renders the paywall's option to continue free at basic speed, in the secondary text color. As a
 * RowScope extension, it can only be called inside a row scope, such as button content.
 */
package com.elteto.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

internal object PaywallSheetLambda1 {
    @Composable
    fun RowScope.Content() {
        Text(
            text = localizedString(
                "Continue free (basic speed)",
                "المتابعة مجانًا (سرعة أساسية)",
                "继续免费使用（基础速度）",
                "ادامه رایگان (سرعت پایه)",
                "Ücretsiz devam et (temel hız)",
            ),
            color = EltetoColors.TextSecondary,
        )
    }
}
