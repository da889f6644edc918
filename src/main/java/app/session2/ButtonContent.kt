/*
 * Renders a text string in one of several layouts picked by the integer kind, inside the
 * composable call operator. Kind 0 puts a localized "Account Error" heading in the error-title
 * color above the text in body style. Kind 2 changes the font weight, kind 4 adds padding and the
 * label style, and kind 5 centers the text. Kinds 1, 3 and any other value draw the text plainly.
 */
package app.session2

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppColors

/**
 * The stored text is drawn for every kind; kind only selects the styling around it.
 */
internal class ButtonContent(
    private val text: String,
    private val kind: Int,
) {
    @Composable
    operator fun invoke(scope: Any?) {
        // Any kind outside 0..5 reaches the else branch, which looks the same as kinds 1 and 3.
        when (kind) {
            0 -> {
                // Kind 0 emits two Text calls in a row and adds no container, so the caller's
                // layout decides how they are arranged.
                Text(
                    text = localizedText(
                        en = "Account Error",
                        ar = "خطأ في الحساب",
                        zh = "账户错误",
                        fa = "خطای حساب",
                        tr = "Hesap Hatası",
                    ),
                    color = AppColors.errorTitle,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = this.text,
                    color = AppColors.bodyText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            1 -> {
                Text(
                    text = this.text,
                )
            }
            2 -> {
                Text(
                    text = this.text,
                    fontWeight = FontWeight.z,
                )
            }
            3 -> {
                Text(
                    text = this.text,
                )
            }
            4 -> {
                // Vertical padding adds 2 dp above and 2 dp below the label.
                Text(
                    text = this.text,
                    modifier = Modifier.padding(vertical = 2.dp),
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            5 -> {
                Text(
                    text = this.text,
                    textAlign = TextAlign.Center,
                )
            }
            else -> {
                Text(
                    text = this.text,
                )
            }
        }
    }
}
