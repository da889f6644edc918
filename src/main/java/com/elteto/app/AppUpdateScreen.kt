/*
 * Shows an app-update prompt whose form depends on gate.mode: FORCE fills the screen with a
 * non-dismissable surface, and every other mode shows an AlertDialog. Both forms compose
 * AppUpdateDetails for the explanation, the version line, an optional server message and, when
 * forced, a help link. Both also reuse disconnectVpnLabel for an optional disconnect button. All
 * actions go back to the caller through callbacks, and no state is kept here beyond scroll
 * positions. Text comes from localizedString and localizedTemplate, with variants given in the
 * order English, Arabic, Chinese, Persian and Turkish.
 */
package com.elteto.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.model.HelpArticle
import com.elteto.core.model.resolveUpdateMessage

/**
 * A null dismiss removes the Later button from the optional dialog and turns back presses and
 * outside taps into no-ops. A null onDisconnect hides the disconnect button in both forms, and
 * onRetry is only reachable in FORCE mode.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppUpdateDialog(
    gate: AppUpdateGate,
    onUpdate: () -> Unit,
    dismiss: (() -> Unit)?,
    onRetry: () -> Unit = {},
    onDisconnect: (() -> Unit)? = null,
) {
    if (gate.mode == AppUpdateMode.FORCE) {
        BackHandler(enabled = false) {}
        // Setting testTagsAsResourceId exposes the test tags as resource ids, so UI automation
        // outside Compose can find the surface and its buttons by these tags.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .semantics { testTagsAsResourceId = true }
                .testTag("elteto.update.force"),
            color = EltetoColors.BgPrimary
        ) {
            // The safeDrawing insets keep content clear of system bars and cutouts. The scroll
            // keeps every button reachable on short screens or with large font scaling.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.safeDrawing)
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                Text(
                    localizedString(
                        english = "Update Required",
                        arabic = "التحديث مطلوب",
                        chinese = "需要更新",
                        persian = "به\u200cروزرسانی الزامی",
                        turkish = "Güncelleme Gerekli",
                    ),
                    color = EltetoColors.TextPrimary,
                    style = MaterialTheme.typography.headlineMedium,
                )
                AppUpdateDetails(gate)
                Button(
                    onClick = onUpdate,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(localizedString("Update", "تحديث", "更新", "بروزرسانی", "Güncelle")) }
                // The disconnect action is offered only when the caller passes a handler, and it
                // sits between Update and Retry.
                if (onDisconnect != null) {
                    OutlinedButton(
                        onClick = onDisconnect,
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("elteto.update.disconnect"),
                    ) { Text(disconnectVpnLabel()) }
                }
                // Retry is always shown in the forced screen. With the default empty lambda, it
                // does nothing.
                OutlinedButton(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("elteto.update.retry"),
                ) {
                    Text(
                        localizedString(
                            english = "Retry server check",
                            arabic = "إعادة فحص الخادم",
                            chinese = "重试服务器检查",
                            persian = "بررسی دوباره سرور",
                            turkish = "Sunucu kontrolunu tekrar dene",
                        ),
                    )
                }
            }
        }
        // Returning here stops the AlertDialog below from also composing on top of the forced
        // screen.
        return
    }

    // The remember keyed on dismiss rebuilds the wrapper only when the callback changes. With a
    // null dismiss the wrapper does nothing, so the dialog stays until the caller stops composing
    // it.
    AlertDialog(
        onDismissRequest = remember(dismiss) { { dismiss?.invoke() } },
        confirmButton = {
            TextButton(onClick = onUpdate) {
                Text(localizedString("Update", "تحديث", "更新", "بروزرسانی", "Güncelle"))
            }
        },
        modifier = Modifier
            .semantics { testTagsAsResourceId = true }
            .testTag("elteto.update.optional"),
        dismissButton = dismiss?.let {
            {
                // This slot exists only when dismiss is non-null. Otherwise dismissButton is null
                // and the dialog shows Update alone.
                TextButton(
                    onClick = it,
                    modifier = Modifier.testTag("elteto.update.later"),
                ) {
                    Text(localizedString("Later", "لاحقاً", "稍后", "بعداً", "Daha sonra"))
                }
            }
        },
        title = {
            Text(localizedString("Update available", "يتوفر تحديث", "有可用更新", "بهروزرسانی در دسترس است", "Güncelleme mevcut"))
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                // Details and the optional disconnect button scroll together, so a long server
                // message cannot push the button out of reach.
                AppUpdateDetails(gate)
                if (onDisconnect != null) {
                    TextButton(
                        onClick = onDisconnect,
                        modifier = Modifier.testTag("elteto.update.disconnect"),
                    ) { Text(disconnectVpnLabel()) }
                }
            }
        },
        containerColor = EltetoColors.BgCard
    )
}

@Composable
private fun AppUpdateDetails(gate: AppUpdateGate) {
    // isForce selects the explanatory sentence and decides whether the help article link is shown.
    val isForce = gate.mode == AppUpdateMode.FORCE
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            if (isForce) {
                localizedString(
                    "This Android build must be updated before you continue using Pekpik.",
                    "يجب تحديث إصدار Android هذا قبل متابعة استخدام\u00a0\u2066Pekpik\u2069.",
                    "此 Android 版本必须更新后才能继续使用 Pekpik。",
                    "برای ادامه استفاده از Pekpik باید این نسخه اندروید را به\u200cروزرسانی کنید.",
                    "Pekpik'i kullanmaya devam etmeden önce bu Android derlemesi güncellenmelidir.",
                )
            } else {
                localizedString(
                    "A newer Android build is available with the latest fixes and release content.",
                    "يتوفر إصدار Android أحدث يتضمن آخر الإصلاحات ومحتوى الإصدار.",
                    "有更新的 Android 版本可用，包含最新修复与发布内容。",
                    "یک نسخه جدیدتر اندروید با آخرین اصلاحات و محتوای انتشار موجود است.",
                    "En yeni düzeltmeler ve sürüm içeriğiyle daha yeni bir Android derlemesi mevcut.",
                )
            },
            color = EltetoColors.TextSecondary
        )
        // The version line appears only when latestVersion is known. For example, a current
        // version of 1.2 and a latest of 1.3 render in English as "Current 1.2 · Latest 1.3". The
        // spread array fills the template's vararg after the named language arguments, in that
        // order.
        gate.latestVersion?.let {
            Text(
                localizedTemplate(
                    english = "Current %s · Latest %s",
                    arabic = "الحالي %s · الأحدث %s",
                    chinese = "当前 %s · 最新 %s",
                    persian = "فعلی %s · جدیدترین %s",
                    turkish = "Geçerli %s · En yeni %s",
                    *arrayOf(gate.currentVersion, it),
                ),
                color = EltetoColors.TextPrimary
            )
        }
        // The resolved app language's storage value is passed with the plain and per-language
        // messages to resolveUpdateMessage. A null result skips the message entirely.
        val language = LocalResolvedAppLanguage.current
        resolveUpdateMessage(gate.updateMessage, gate.updateMessageI18n, language.storageValue)?.let { message ->
            Text(message, color = EltetoColors.TextSecondary)
        }
        // Only the forced screen links to the update-required help article.
        if (isForce) {
            HelpArticleLink(
                article = HelpArticle.UPDATE_REQUIRED,
                contentPadding = PaddingValues(vertical = 8.dp),
            )
        }
    }
}

/**
 * This label is shared by the full-screen OutlinedButton and the dialog TextButton, so both
 * disconnect actions read the same in every language.
 */
@Composable
fun disconnectVpnLabel(): String =
    localizedString(
        english = "Disconnect VPN",
        arabic = "قطع اتصال VPN",
        chinese = "断开 VPN",
        persian = "قطع اتصال VPN",
        turkish = "VPN bağlantısını kes",
    )
