/*
 * Shows a Compose card for a blocked route, with a title, an explanatory note and two full-width
 * buttons stacked in a padded column. Each text is chosen by LocalizedStrings.localizedText from
 * five translations. Each element carries a test tag so UI tests can find it. The caller supplies
 * both click handlers, and the card keeps no state of its own, so recomposing with new arguments
 * updates it directly.
 */
package app.session2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
fun StallSwitchCard(
    onDisconnect: () -> Unit,
    reconnect: Boolean,
    onSwitch: () -> Unit,
) {
    // The 16 dp padding surrounds all four children, so the buttons' full width is measured inside
    // it.
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = LocalizedStrings.localizedText(
                "This route is unavailable",
                "الخط الحالي غير متاح",
                "当前线路不可用",
                "این مسیر در دسترس نیست",
                "Bu hat kullanılamıyor",
            ),
            modifier = Modifier.testTag("elteto.stall.switch.title"),
            style = MaterialTheme.typography.titleMedium,
        )
        // The secondary color sets this note apart as supporting text under the title.
        Text(
            text = LocalizedStrings.localizedText(
                "Traffic is blocked by Kill Switch. The route may have failed or your traffic may be exhausted.",
                "حركة البيانات محظورة بواسطة Kill Switch. قد يكون الخط معطلاً أو حصة البيانات قد نفدت.",
                "网络已被 Kill Switch 阻断，可能是线路故障或流量已用完。",
                "Kill Switch ترافیک را مسدود کرده است. ممکن است مسیر قطع شده یا ترافیک تمام شده باشد.",
                "Trafik Kill Switch tarafından engellendi. Hat arızalı veya trafik kotanız tükenmiş olabilir.",
            ),
            modifier = Modifier.testTag("elteto.stall.switch.note"),
            color = TextColorSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The disconnect button comes first, and both buttons share the same full width and 8 dp
        // top spacing.
        AccentButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .testTag("elteto.stall.disconnect.button"),
            text = LocalizedStrings.localizedText(
                "Disconnect and restore internet",
                "قطع الاتصال واستعادة الإنترنت",
                "断开并恢复上网",
                "قطع اتصال و بازیابی اینترنت",
                "Bağlantıyı kes ve interneti geri yükle",
            ),
            onClick = onDisconnect,
        )
        // The label follows the reconnect flag, choosing reconnect or route-switch wording, but a
        // click always goes to onSwitch; the caller decides what the action does.
        AccentButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .testTag("elteto.stall.switch.button"),
            text = if (reconnect) {
                LocalizedStrings.localizedText(
                    "Reconnect",
                    "إعادة الاتصال",
                    "重新连接",
                    "اتصال مجدد",
                    "Yeniden bağlan",
                )
            } else {
                LocalizedStrings.localizedText(
                    "Switch route",
                    "تبديل الخط",
                    "切换线路",
                    "تغییر مسیر",
                    "Hattı değiştir",
                )
            },
            onClick = onSwitch,
        )
    }
}
