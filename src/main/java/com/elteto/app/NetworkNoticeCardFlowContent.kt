/*
 * Emits the action buttons of a network notice card inside a FlowRow, choosing which ones appear
 * from the notice's code and its retry flag. NetworkNoticeCardContent builds it with the notice, a
 * Context and the two callbacks, then invokes it with the row's scope. Buttons come in a fixed
 * order: wireless settings, date settings, connectivity check, retry, help link, diagnostics and
 * dismiss. The help link, diagnostics and dismiss calls are made for every notice. The private
 * openers start system activities and discard any failure.
 */
package com.elteto.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

@OptIn(ExperimentalLayoutApi::class)
internal class NetworkNoticeCardFlowContent(
    private val notice: NetworkFailureNotice,
    private val context: Context,
    private val onRetry: () -> Unit,
    private val retryTag: String,
    private val onDismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) {
        with(scope) {
            // Codes N1, N2 and V2 get the wireless settings button. N2 is the only code that also
            // gets the connectivity check button below, so an N2 notice shows both.
            if (notice.code in setOf("N1", "N2", "V2")) {
                // Remembering the lambda, keyed on scope and context, keeps one click handler per
                // card instead of creating a new one on every recomposition.
                val onClick = remember(scope, context) {
                    { openWirelessSettings(scope, context) }
                }
                TextButton(
                    onClick = onClick,
                    modifier = Modifier.testTag("elteto.network.settings"),
                ) {
                    Text(
                        localizedString(
                            "Settings",
                            "الإعدادات",
                            "设置",
                            "تنظیمات",
                            "Ayarlar",
                        ),
                    )
                }
            }
            // T1 gets a date and time settings button, and if showRetry is set, its retry button
            // takes the T1 label branch below.
            if (notice.code == "T1") {
                val onClick = remember(scope, context) {
                    { openDateSettings(scope, context) }
                }
                TextButton(
                    onClick = onClick,
                    modifier = Modifier.testTag("elteto.network.date_settings"),
                ) {
                    Text(
                        localizedString(
                            "Date & time settings",
                            "إعدادات التاريخ والوقت",
                            "日期和时间设置",
                            "تاریخ و زمان کی ترتیبات",
                            "Tarih ve saat ayarları",
                        ),
                    )
                }
            }
            if (notice.code == "N2") {
                val onClick = remember(scope, context) {
                    { openConnectivityCheck(scope, context) }
                }
                TextButton(
                    onClick = onClick,
                    modifier = Modifier.testTag("elteto.network.portal"),
                ) {
                    Text(
                        localizedString(
                            "Open connectivity check",
                            "فتح فحص الاتصال",
                            "打开连接检查",
                            "کنیکٹیویٹی جانچ کھولیں",
                            "Bağlantı denetimini aç",
                        ),
                    )
                }
            }
            // Retry needs showRetry and a code other than V2, so a V2 notice never offers retry
            // even when showRetry is true. Settings is then its only code-specific action.
            if (notice.showRetry && notice.code != "V2") {
                TextButton(
                    onClick = onRetry,
                    modifier = Modifier.testTag(retryTag),
                ) {
                    // O1 relabels the retry action as reconnect. T1 and all other codes share the
                    // Retry wording, and the two branches differ only in their last localized
                    // variant.
                    Text(
                        when (notice.code) {
                            "O1" -> localizedString(
                                "Reconnect",
                                "إعادة الاتصال",
                                "重新连接",
                                "اتصال دوباره",
                                "Yeniden bağlan",
                            )
                            "T1" -> localizedString(
                                "Retry",
                                "إعادة المحاولة",
                                "重试",
                                "تلاش دوباره",
                                "Tekrar dene",
                            )
                            else -> localizedString(
                                "Retry",
                                "إعادة المحاولة",
                                "重试",
                                "تلاش دوباره",
                                "Yeniden dene",
                            )
                        },
                    )
                }
            }
            // These three calls follow the code-specific actions for every notice, so dismiss
            // always ends the row.
            HelpArticleLink(notice.helpArticle)
            SendDiagnosticsButton()
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("elteto.network.dismiss"),
            ) {
                Text(
                    localizedString(
                        "Dismiss",
                        "تجاهل",
                        "关闭",
                        "مسترد کریں",
                        "Kapat",
                    ),
                )
            }
        }
    }

    private fun openWirelessSettings(scope: FlowRowScope, context: Context) {
        // runCatching discards any exception from startActivity, such as when no activity handles
        // the intent, so a tap does nothing instead of crashing the app.
        runCatching {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    private fun openDateSettings(scope: FlowRowScope, context: Context) {
        runCatching {
            // FLAG_ACTIVITY_NEW_TASK lets the date settings screen start even when the context is
            // not an Activity.
            context.startActivity(
                Intent(Settings.ACTION_DATE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    private fun openConnectivityCheck(scope: FlowRowScope, context: Context) {
        // The URI is opened in whatever app handles ACTION_VIEW for it, and a failure is discarded
        // the same way as in the other openers.
        runCatching {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://connectivitycheck.gstatic.com/generate_204"),
                ),
            )
        }
    }
}
