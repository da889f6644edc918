/*
 * Shows a promo redemption error inside a column, with the message localized and colored using the
 * disconnected status color, plus an optional refresh button.
 */
package com.elteto.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.elteto.core.designsystem.EltetoColors

private class PromoRedeemErrorContent(
    private val errorMessage: String,
    private val uiState: PromoUiState,
    private val onRefreshStatus: () -> Unit
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = errorMessage.localizedPromoMessage(),
            style = MaterialTheme.typography.bodyMedium,
            color = EltetoColors.StatusDisconnected
        )
        // The refresh button appears only when no status has loaded and no load is running, so it
        // stays hidden while a request is underway.
        if (uiState.status == null && !uiState.isLoadingStatus) {
            TextButton(onClick = onRefreshStatus) {
                Text(stringResource(R.string.settings_refresh))
            }
        }
    }
}
