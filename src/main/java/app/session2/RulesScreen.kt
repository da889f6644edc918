/*
 * Provides composable content for a rules settings screen, with the part chosen by variant.
 * Variant 0 shows two settings sections, a single-line text field bound to savedNoticeState, and a
 * note in five languages saying rules are saved at once but need a reconnect while connected. Any
 * other variant shows a text button whose click action is built from all three states. Both
 * branches skip drawing when the composer reports no change.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import app.ui.theme.SecondaryTextColor

class RulesScreen(
    private val ruleEditorState: MutableState<*>,
    private val rulesTextState: MutableState<*>,
    private val savedNoticeState: MutableState<String>,
    private val variant: Int,
) : (Any?, Any?) -> Unit {
    override operator fun invoke(p1: Any?, p2: Any?) {
        when (variant) {
            0 -> {
                p1 as Composer
                // When the low two bits of p2 are 2 and the composer is skipping, the group is
                // skipped and nothing is emitted; otherwise the content is composed.
                if (((p2 as Number).toInt() and 3) == 2 && p1.skipping) {
                    p1.skipToGroupEnd()
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Both sections use RuleSectionContent, but over different states and with
                        // variants 0 and 1, so each section renders its own content.
                        SettingsSection(null, rememberComposableLambda(1800509907, true, RuleSectionContent(ruleEditorState, 0)))
                        SettingsSection(null, rememberComposableLambda(2112684348, true, RuleSectionContent(rulesTextState, 1)))
                        // Remembered with no keys, so the same lambda is kept for the life of this
                        // composition and every edit writes straight into savedNoticeState.
                        val onValueChange = remember { { text: String -> savedNoticeState.value = text } }
                        OutlinedTextField(
                            value = savedNoticeState.value,
                            onValueChange = onValueChange,
                            label = rememberComposableLambda(-1292517163, true, RulesFieldContent(ruleEditorState, 1)),
                            singleLine = true,
                        )
                        Text(
                            localizedText(
                                english = "Rules are saved now. Reconnect to apply them while connected.",
                                arabic = "يتم حفظ القواعد الآن. أعد الاتصال لتطبيقها أثناء الاتصال الحالي.",
                                chinese = "规则会立即保存，当前已连接时请重新连接后生效。",
                                persian = "قوانین اکنون ذخیره می\u200cشوند. برای اعمال در اتصال فعلی، دوباره وصل شوید.",
                                turkish = "Kurallar şimdi kaydedilir. Bağlıyken uygulamak için yeniden bağlanın.",
                            ),
                            color = SecondaryTextColor,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            else -> {
                p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && p1.skipping) {
                    p1.skipToGroupEnd()
                } else {
                    // The action is rebuilt only when ruleEditorState or rulesTextState changes,
                    // so the same instance is kept across recompositions.
                    val onClick = remember(ruleEditorState, rulesTextState) {
                        RulesDialogAction(ruleEditorState, rulesTextState, savedNoticeState, 7)
                    }
                    TextButton(onClick = onClick, content = RulesComposables.buttonContent)
                }
            }
        }
    }
}
