/*
 * Emits status chips into a flow row: one labelled protected or direct by isProtected, one for the
 * network type, and an optional one for the active protocol.
 */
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
    // The label, border and both container colours all switch on isProtected; each container uses
    // the same status colour, at 0.3 alpha when selected and 0.12 when unselected.
    EltetoChip(
        label = if (isProtected) {
            localizedString("Protected", "محمي", "已保护", "محافظت\u200Cشده", "Korunuyor")
        } else {
            localizedString("Direct", "مباشر", "直连", "مستقیم", "Doğrudan")
        },
        borderColor = if (isProtected) EltetoColors.StatusConnected else EltetoColors.StatusConnecting,
        selectedContainerColor = (if (isProtected) EltetoColors.StatusConnected else EltetoColors.StatusConnecting).copy(alpha = 0.3f),
        unselectedContainerColor = (if (isProtected) EltetoColors.StatusConnected else EltetoColors.StatusConnecting).copy(alpha = 0.12f),
    )
    EltetoChip(
        label = uiState.networkTypeLabel.localizedNetworkTypeLabel(),
    )
    // This chip is emitted only when activeProtocolDisplayName is non-null, so the row holds two
    // or three chips.
    uiState.activeProtocolDisplayName?.let { protocol ->
        EltetoChip(
            label = localizedProtocolLabel(protocol),
        )
    }
}
