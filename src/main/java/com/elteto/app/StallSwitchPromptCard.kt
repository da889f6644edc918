/*
 * Shows a card telling the user that traffic is blocked, with one button to disconnect and another
 * to switch route or reconnect. The caller supplies both callbacks and decides what they do.
 * `recoveryLimitBlocked` changes only the second button's label. When the card first enters
 * composition, it waits one frame and then asks its scrollable ancestors to bring it into view.
 */
package com.elteto.app

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoSecondaryButton

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StallSwitchPromptCard(
    onSwitch: () -> Unit,
    onDisconnect: () -> Unit,
    recoveryLimitBlocked: Boolean = false
) {
    // `remember` keeps the same requester across recompositions, so the effect keyed on it runs
    // once each time the card enters composition, not on every recomposition.
    val requester = remember { BringIntoViewRequester() }

    LaunchedEffect(requester) {
        // Wait one frame so the card is laid out before scrolling it into view.
        withFrameNanos {}
        // Any exception from `bringIntoView` is caught and discarded, so a failed scroll leaves
        // the card where it is instead of crashing.
        runCatching { requester.bringIntoView() }
    }

    // The test tags on the card and its children let UI tests find each element whatever language
    // is shown.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewRequester(requester)
            .testTag("elteto.stall.switch.prompt"),
        color = EltetoColors.BgCard
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            // `localizedString` takes the same text in English, Arabic, Chinese, Persian and
            // Turkish, in that order.
            Text(
                localizedString("This route is unavailable", "الخط الحالي غير متاح", "当前线路不可用", "این مسیر در دسترس نیست", "Bu hat kullanılamıyor"),
                modifier = Modifier.testTag("elteto.stall.switch.title"),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                localizedString("Traffic is blocked by Kill Switch. The route may have failed or your traffic may be exhausted.", "حركة البيانات محظورة بواسطة Kill Switch. قد يكون الخط معطلاً أو حصة البيانات قد نفدت.", "网络已被 Kill Switch 阻断，可能是线路故障或流量已用完。", "Kill Switch ترافیک را مسدود کرده است. ممکن است مسیر قطع شده یا ترافیک تمام شده باشد.", "Trafik Kill Switch tarafından engellendi. Hat arızalı veya trafik kotanız tükenmiş olabilir."),
                modifier = Modifier.testTag("elteto.stall.switch.note"),
                color = EltetoColors.TextSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
            EltetoSecondaryButton(
                localizedString("Disconnect and restore internet", "قطع الاتصال واستعادة الإنترنت", "断开并恢复上网", "قطع اتصال و بازیابی اینترنت", "Bağlantıyı kes ve interneti geri yükle"),
                onDisconnect,
                Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .testTag("elteto.stall.disconnect.button")
            )
            // Both labels call the same `onSwitch`, and the test tag stays the same, so tests and
            // callers see one button whose text alone tells the two states apart.
            EltetoSecondaryButton(
                if (recoveryLimitBlocked) {
                    localizedString("Reconnect", "إعادة الاتصال", "重新连接", "اتصال مجدد", "Yeniden bağlan")
                } else {
                    localizedString("Switch route", "تبديل الخط", "切换线路", "تغییر مسیر", "Hattı değiştir")
                },
                onSwitch,
                Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
                    .testTag("elteto.stall.switch.button")
            )
        }
    }
}
