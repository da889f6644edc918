/*
 * Defines two overloads. One lays out reactivation text in a column with optional labels, a
 * progress spinner and a tagged claimed status. The other shows an update button only when the
 * prompt can't be dismissed.
 */
package app.session2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
fun ReactivationComposable(
    content: ReactivationPresentationModel,
    dismissible: Boolean,
    status: ReactivationUiState,
) {
    Column {
        Text(content.message)
        // A reward label that is empty or whitespace-only is skipped along with its spacer.
        // Balance and expiry are skipped only when they are null.
        content.rewardLabel.takeIf { !it.isBlank() }?.let {
            Spacer(Modifier.height(8.dp))
            Text(it)
        }
        content.balanceLabel?.let {
            Spacer(Modifier.height(4.dp))
            Text(it)
        }
        content.expiryLabel?.let {
            Spacer(Modifier.height(4.dp))
            Text(it)
        }
        // The spinner depends only on dismissible, not on the claim stage. A dismissible prompt
        // shows it even after CLAIMED.
        if (dismissible) {
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator()
        }
        // The claimed text appears only at the CLAIMED stage. Its test tag lets UI tests find it.
        if (status.stage == ClaimStatus.CLAIMED) {
            Text(
                content.claimedStatusLabel,
                Modifier.testTag("elteto.growth.reactivation.claimed"),
            )
        }
    }
}

@Composable
fun ReactivationComposable(updateInfo: String, dismissible: Boolean, onUpdate: () -> Unit) {
    // The update button is only offered when the prompt cannot be dismissed.
    if (!dismissible) {
        TextButton(
            onClick = onUpdate,
            modifier = Modifier.testTag("elteto.update.open"),
        ) {
            Text(updateInfo)
        }
    }
}
