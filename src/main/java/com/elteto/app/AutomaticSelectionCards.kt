/*
 * Compose cards for automatic server selection and for a failed free-route test. They hold no
 * state. The caller decides which buttons appear through flags or a nullable callback and gets
 * taps back only through the lambdas it passes in. Every visible string comes from
 * localizedString, either as five literals or through a LadderCopy from FreeTierLadder. Fixed test
 * tags on each card and button give UI tests stable handles that don't depend on the language
 * shown.
 */
package com.elteto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elteto.core.model.AutomaticProgressStage
import com.elteto.core.model.FreeTierLadder
import com.elteto.core.model.LadderCopy

/**
 * LadderCopy's fields are passed in the same order the literal calls use: English, Arabic,
 * Chinese, Persian, Turkish.
 */
@Composable
private fun ladderString(copy: LadderCopy): String = localizedString(copy.en, copy.ar, copy.zh, copy.fa, copy.tr)

/**
 * The progress card and the prompt card share this title, so a prompt that replaces progress keeps
 * the same heading.
 */
@Composable
private fun ConnectionUpdateTitle() {
    Text(
        localizedString("Connection Update", "تحديث الاتصال", "连接更新", "به‌روزرسانی اتصال", "Bağlantı Güncellemesi"),
        style = MaterialTheme.typography.titleMedium,
    )
}

/** An automatic run's progress: the stage's copy and, where VIP routes exist, their entry. */
@Composable
internal fun AutomaticProgressCard(stage: AutomaticProgressStage, vipEntryAvailable: Boolean, onVipEntry: () -> Unit) {
    // This card's tag differs from the prompt card's "elteto.auto_select.prompt", so tests can
    // tell progress from a prompt.
    Card(modifier = Modifier.fillMaxWidth().testTag("elteto.auto_select.card")) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ConnectionUpdateTitle()
            // The stage is mapped to its copy by FreeTierLadder.stageText, so adding a stage means
            // adding its text there and not here.
            Text(
                ladderString(FreeTierLadder.stageText(stage)),
                modifier = Modifier.testTag("elteto.auto_select.progress"),
                style = MaterialTheme.typography.bodyMedium,
            )
            // Without the flag the card has no buttons at all: it shows the title and progress
            // text only.
            if (vipEntryAvailable) {
                Button(onClick = onVipEntry, modifier = Modifier.testTag("elteto.auto_select.vip_entry")) {
                    Text(ladderString(FreeTierLadder.vipEntry))
                }
            }
        }
    }
}

/** The prompt after an automatic selection found no working route. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AutomaticSelectionPromptCard(
    message: String?,
    upgradeSuggested: Boolean,
    onRetry: () -> Unit,
    onChooseServer: () -> Unit,
    onUpgrade: () -> Unit,
    onDecline: () -> Unit,
) {
    Card(modifier = Modifier.fillMaxWidth().testTag("elteto.auto_select.prompt")) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ConnectionUpdateTitle()
            // A null message leaves the text out entirely rather than drawing an empty line.
            message?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // FlowRow moves buttons to another line when the row is too narrow, for example with
            // longer translations, instead of squeezing them.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Retry shows whatever the flags are; only the middle button changes.
                Button(onClick = onRetry, modifier = Modifier.testTag("elteto.auto_select.retry")) {
                    Text(localizedString("Retry", "إعادة المحاولة", "重试", "تلاش دوباره", "Tekrar dene"))
                }
                // Where VIP routes exist the upgrade takes the place of choosing a server.
                if (upgradeSuggested) {
                    OutlinedButton(onClick = onUpgrade, modifier = Modifier.testTag("elteto.auto_select.upgrade_vip")) {
                        Text(ladderString(FreeTierLadder.upgradeVip))
                    }
                } else {
                    // With upgradeSuggested false, this is the only way to move on other than
                    // retrying or declining, and onUpgrade is never reached.
                    OutlinedButton(onClick = onChooseServer, modifier = Modifier.testTag("elteto.auto_select.choose_server")) {
                        Text(localizedString("Choose server", "اختر خادمًا", "选择节点", "انتخاب سرور", "Sunucu seç"))
                    }
                }
                TextButton(onClick = onDecline, modifier = Modifier.testTag("elteto.auto_select.decline")) {
                    Text(localizedString("Decline", "رفض", "拒绝", "رد", "Reddet"))
                }
            }
        }
    }
}

/**
 * The free shared-node test found no working free route: switch route, choose a server, disconnect,
 * or turn on automatic selection where the backend offers it.
 */
@Composable
internal fun FreeTierLadderCard(
    message: String?,
    tunnelUp: Boolean,
    onSwitchRoute: () -> Unit,
    onChooseServer: () -> Unit,
    onDisconnect: () -> Unit,
    onEnableAutoSelect: (() -> Unit)?,
) {
    // The button tags all extend this card tag ("elteto.ladder.retry.now", ".choose", and so on),
    // which groups them for tests.
    Card(modifier = Modifier.fillMaxWidth().testTag("elteto.ladder.retry")) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                localizedString("This route is unavailable", "الخط الحالي غير متاح", "当前线路不可用", "این مسیر در دسترس نیست", "Bu hat kullanılamıyor"),
                modifier = Modifier.testTag("elteto.ladder.retry.title"),
                style = MaterialTheme.typography.titleMedium,
            )
            message?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            // Switching route is the one filled button, and the rest are outlined, so it stands
            // out as the default action.
            Button(onClick = onSwitchRoute, modifier = Modifier.fillMaxWidth().testTag("elteto.ladder.retry.now")) {
                Text(localizedString("Switch route", "تبديل الخط", "切换线路", "تغییر مسیر", "Hattı değiştir"))
            }
            OutlinedButton(onClick = onChooseServer, modifier = Modifier.fillMaxWidth().testTag("elteto.ladder.retry.choose")) {
                Text(localizedString("Choose another server", "اختر خادمًا آخر", "选择其他节点", "انتخاب سرور دیگر", "Başka sunucu seç"))
            }
            // Disconnect appears only while the tunnel is up, because with no tunnel there is
            // nothing to disconnect.
            if (tunnelUp) {
                OutlinedButton(onClick = onDisconnect, modifier = Modifier.fillMaxWidth().testTag("elteto.ladder.retry.disconnect")) {
                    Text(localizedString("Disconnect", "قطع الاتصال", "断开", "قطع اتصال", "Bağlantıyı kes"))
                }
            }
            // The nullable callback doubles as the flag: passing null hides the button, and
            // passing a lambda both shows it and handles the tap.
            onEnableAutoSelect?.let { onClick ->
                OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth().testTag("elteto.ladder.retry.auto_select")) {
                    Text(localizedString("Turn on Auto Select", "تشغيل الاختيار التلقائي", "开启自动选择", "روشن کردن انتخاب خودکار", "Otomatik seçimi aç"))
                }
            }
        }
    }
}
