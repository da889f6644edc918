/*
 * Shows one action label as Text inside a button's row, choosing the label from the presentation
 * model by position.
 */
package app.session2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class TextButtonContent(
    private val index: Int,
    private val holder: ReactivationPresentationModel,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Indexes 0 to 4 map to fixed labels. Any other value, including negatives, falls back to
        // laterActionLabel.
        val label = when (index) {
            0 -> holder.loginActionLabel
            1 -> holder.claimActionLabel
            2 -> holder.connectActionLabel
            3 -> holder.retryActionLabel
            4 -> holder.closeActionLabel
            else -> holder.laterActionLabel
        }
        Text(label)
    }
}
