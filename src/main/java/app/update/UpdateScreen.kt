/*
 * Renders an app-update gate as Compose UI, reading the mode, versions and messages from the
 * AppUpdateGate receiver. The notice builds localized body text, an optional version line, a
 * server-supplied message picked by language tag and, in force mode, a required-update banner. The
 * action derives progress flags from the optional UpdateInstallState and shows either a
 * full-screen blocking UpdateScreen or a dismissible AlertDialog, depending on the mode.
 * vpnDisconnectLabel returns a localized label string.
 */
package app.update

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import app.model.NoticeAction
import app.session2.AccountPromptContent
import app.session2.AccountScreenContent
import app.session2.AppUpdateGate
import app.session2.IdleState
import app.session2.LocalLocalization
import app.session2.ReactivationComposable
import app.session2.TokensB
import app.session2.UpdateInstallState
import app.session2.UpdateMode
import app.session2.UpdateScreen
import app.session2.formatLocalizedText
import app.session2.localizedText
import app.theme.AppColors
import java.util.Locale

@Composable
fun AppUpdateGate.showUpdateNotice() {
    // forceMode picks between two wordings in every language here and also decides whether the
    // banner at the end is shown.
    val forceMode = mode == UpdateMode.FORCE
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = localizedText(
                en = if (forceMode) {
                    "This Android build must be updated before you continue using Pekpik."
                } else {
                    "A newer Android build is available with the latest fixes and release content."
                },
                ar = if (forceMode) {
                    "يجب تحديث إصدار Android هذا قبل متابعة استخدام\u00A0⁦Pekpik⁩."
                } else {
                    "يتوفر إصدار Android أحدث يتضمن آخر الإصلاحات ومحتوى الإصدار."
                },
                zh = if (forceMode) {
                    "此 Android 版本必须更新后才能继续使用 Pekpik。"
                } else {
                    "有更新的 Android 版本可用，包含最新修复与发布内容。"
                },
                fa = if (forceMode) {
                    "برای ادامه استفاده از Pekpik باید این نسخه اندروید را به‌روزرسانی کنید."
                } else {
                    "یک نسخه جدیدتر اندروید با آخرین اصلاحات و محتوای انتشار موجود است."
                },
                tr = if (forceMode) {
                    "Pekpik'i kullanmaya devam etmeden önce bu Android derlemesi güncellenmelidir."
                } else {
                    "En yeni düzeltmeler ve sürüm içeriğiyle daha yeni bir Android derlemesi mevcut."
                }
            ),
            color = AppColors.g
        )
        // The version line appears only when latestVersion is non-null; currentVersion is printed
        // as it stands.
        latestVersion?.let { latestVersion ->
            Text(
                text = formatLocalizedText(
                    en = "Current %s · Latest %s",
                    ar = "الحالي %s · الأحدث %s",
                    zh = "当前 %s · 最新 %s",
                    fa = "فعلی %s · جدیدترین %s",
                    tr = "Geçerli %s · En yeni %s",
                    currentVersion,
                    latestVersion
                ),
                color = AppColors.f
            )
        }
        val languageTag = LocalLocalization.current.languageTag
        // Normalise the translated messages: trimmed lower-case keys, trimmed non-empty values.
        val messages = (updateMessageI18n ?: emptyMap())
            .mapKeys { it.key.trim().lowercase(Locale.ROOT) }
            .mapValues { it.value.trim() }
            .filterValues { it.isNotEmpty() }
        // Look up the language tag, dropping the last subtag on each miss, then fall back to English
        // and finally to the untranslated message.
        var tag = languageTag.trim().replace('_', '-').lowercase(Locale.ROOT)
        // Worked example: "zh_Hant_TW" becomes "zh-hant-tw", then "zh-hant", then "zh", and then
        // the empty tag, which triggers the fallback.
        var message: String?
        while (true) {
            // The English entry and updateMessage are consulted only after every subtag has
            // missed. If neither yields non-blank text, message stays null.
            if (tag.isEmpty()) {
                message = messages["en"] ?: updateMessage?.trim()?.takeIf { it.isNotEmpty() }
                break
            }
            message = messages[tag]
            if (message != null) {
                break
            }
            val separator = tag.lastIndexOf('-')
            // Each miss strictly shortens tag, so the loop always reaches the empty-tag branch and
            // ends.
            tag = if (separator == -1) "" else tag.substring(0, separator)
        }
        // With no resolved message, no text element is emitted.
        message?.let { message ->
            Text(text = message, color = AppColors.g)
        }
        // The banner is added only in force mode, with a small fixed padding.
        if (forceMode) {
            NoticeBanner(
                action = NoticeAction.UPDATE_REQUIRED,
                modifier = Modifier.padding(horizontal = 1.dp, vertical = 8.dp)
            )
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppUpdateGate.showUpdateAction(
    onUpdate: () -> Unit,
    onLater: (() -> Unit)?,
    onDismiss: () -> Unit,
    onDisconnect: () -> Unit,
    state: UpdateInstallState?,
) {
    // A null state leaves phase null, which makes searchRaw false without calling
    // isUpdateInProgress.
    val phase = state?.state
    // searchRaw marks an update in progress and is used below to stop the user from postponing it.
    val searchRaw = phase != null && isUpdateInProgress(phase)
    // tintRaw is true for any present state other than IdleState and is passed on as the busy
    // flag.
    val tintRaw = state != null && state.state != IdleState
    // The label reads "Update" once an install state exists, and "Open Update" when there is none.
    val iconNext = if (state != null) {
        localizedText(
            en = "Update",
            ar = "تحديث",
            zh = "更新",
            fa = "به‌روزرسانی",
            tr = "Güncelle"
        )
    } else {
        localizedText(
            en = "Open Update",
            ar = "فتح التحديث",
            zh = "打开更新",
            fa = "باز کردن به‌روزرسانی",
            tr = "Güncellemeyi Aç"
        )
    }
    if (mode == UpdateMode.FORCE) {
        // The empty BackHandler consumes back presses, so the blocking screen cannot be left with
        // the back gesture.
        BackHandler {}
        // The Surface fills the screen and exposes its test tag as a resource id for UI tests.
        Surface(
            color = AppColors.a,
            modifier = Modifier.fillMaxSize()
                .semantics { testTagsAsResourceId = true }
                .testTag("elteto.update.force")
        ) { UpdateScreen(
            gate = this@showUpdateAction,
            busy = tintRaw,
            state = state,
            onUpdate = onUpdate,
            onDisconnect = onDisconnect,
            onDismiss = onDismiss,
            tintRaw = iconNext
        ) }
        // Returning here keeps force mode from also drawing the dialog.
        return
    }
    // The dialog is the optional path; its test tag differs from the force screen's.
    AlertDialog(
        onDismissRequest = {
            if (onLater != null && !searchRaw) {
                // Tapping outside or pressing back postpones only when onLater exists and no
                // update is in progress; otherwise the request is ignored.
                onLater()
            }
        },
        confirmButton = {
            ReactivationComposable(
                title = iconNext,
                style = onUpdate,
                name = tintRaw
            )
        },
        modifier = Modifier
            .semantics { testTagsAsResourceId = true }
            .testTag("elteto.update.optional"),
        dismissButton = if (onLater != null && !searchRaw) {
            { AccountPromptContent(onLater) }
        } else {
            // A null dismissButton hides the later button under the same condition that blocks
            // dismissal.
            null
        },
        title = TokensB.d,
        text = { AccountScreenContent(
            gate = this,
            busy = tintRaw,
            state = state,
            onDisconnect = onDisconnect
        ) },
        containerColor = AppColors.c
    )
}

/**
 * Returns the localized "Disconnect VPN" label for the current locale.
 */
@Composable
fun vpnDisconnectLabel(): String {
    return localizedText(
        en = "Disconnect VPN",
        ar = "قطع اتصال VPN",
        zh = "断开 VPN",
        fa = "قطع اتصال VPN",
        tr = "VPN bağlantısını kes"
    )
}
