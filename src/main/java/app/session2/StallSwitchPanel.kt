/*
 * Lays out a row of text buttons for an offer: an optional accept button and a decline button that
 * always shows. Each button has a localized label and its own test tag.
 */
package app.session2

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@Composable
fun StallSwitchPanel(
    onAccept: () -> Unit,
    showAccept: Boolean,
    onDecline: () -> Unit,
) {
    Row {
        // When showAccept is false only the decline button appears, so onAccept can never be
        // triggered.
        if (showAccept) {
            TextButton(
                onClick = onAccept,
                modifier = Modifier.testTag("elteto.auto_select.upgrade"),
            ) {
                Text(
                    text = LocalizedStrings.localizedText(
                        "Upgrade",
                        "ارتقاء",
                        "升级",
                        "ارتقا",
                        "Yükselt",
                    ),
                )
            }
        }
        // Decline renders unconditionally and follows the accept button in the row when both are
        // shown.
        TextButton(
            onClick = onDecline,
            modifier = Modifier.testTag("elteto.auto_select.decline"),
        ) {
            Text(
                text = LocalizedStrings.localizedText(
                    "Decline",
                    "رفض",
                    "拒绝",
                    "رد",
                    "Reddet",
                ),
            )
        }
    }
}
