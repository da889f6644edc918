package com.elteto.app

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoChip
import com.elteto.core.designsystem.EltetoColors

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.NetworkInfoRowChips(
    isProtected: Boolean,
    uiState: SpeedTestUiState,
) {
    // Border and fill use one status colour, the fill faded to 0.12 alpha.
    EltetoChip(
        label = if (isProtected) {
            localizedString("Protected", "محمي", "已保护", "محافظت\u200Cشده", "Korunuyor")
        } else {
            localizedString("Direct", "مباشر", "直连", "مستقیم", "Doğrudan")
        },
        borderColor = if (isProtected) EltetoColors.StatusConnected else EltetoColors.StatusConnecting,
        backgroundColor = (if (isProtected) EltetoColors.StatusConnected else EltetoColors.StatusConnecting).copy(alpha = 0.12f),
    )
    EltetoChip(
        label = networkLabel(uiState.networkTypeLabel),
    )
    // The protocol chip appears only when a protocol name is present, so the row shows two or
    // three chips.
    uiState.activeProtocolDisplayName?.let { protocol ->
        EltetoChip(
            label = localizedProtocolLabel(protocol),
        )
    }
}
