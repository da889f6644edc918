/*
 * Renders one of four error layouts picked by the integer kind, each pairing a heading or notice
 * with the caller's message and an optional action. The kind 0, kind 2 and fallback branches all
 * dereference message with !!, and kinds 0 and 2 also dereference onAction, so callers must pass
 * non-null values for those kinds. Kind 1 accepts null for both: it substitutes a localized notice
 * for blank text and drops the button. The function keeps no state of its own and reads everything
 * from its parameters.
 */
package app.session2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.main.MainButton
import app.model.NoticeAction
import app.servers.ServerListUi
import app.servers.StyleTokens

/**
 * kind 0 is the scan-start failure, 1 the maintenance notice, 2 the empty server list, and any
 * other value a compact single-row message.
 */
@Composable
fun ConnectErrorScreen(kind: Int, message: String?, onAction: (() -> Unit)?) {
    when (kind) {
        0 -> {
            Column(
                modifier = Modifier.padding(24.dp, 28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                // Each localizedText call in this file passes its five variants in the same order:
                // English, Arabic, Chinese, Persian, Turkish.
                Text(
                    Localization.localizedText(
                        "Unable to start scanning",
                        "تعذر بدء المسح",
                        "无法开始扫码",
                        "شروع اسکن ممکن نیست",
                        "Tarama başlatılamadı"
                    ),
                    color = AppColors.f,
                    style = MaterialTheme.typography.titleLarge
                )
                // Precondition: message must be non-null for kind 0, or composition throws a
                // NullPointerException.
                Text(
                    text = message!!,
                    color = AppColors.g,
                    style = MaterialTheme.typography.bodyMedium
                )
                // The Close button's onClick uses onAction!!, so kind 0 also requires a callback.
                MainButton(
                    text = Localization.localizedText("Close", "إغلاق", "关闭", "بستن", "Kapat"),
                    onClick = onAction!!,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        1 -> {
            Column {
                val raw: String? = message
                // Whitespace-only text counts as missing. For example, "   " trims to "", takeIf
                // returns null, and the localized fallback is shown, while " Back soon " is shown
                // as "Back soon".
                val trimmed: String? = raw?.trim()?.takeIf { it.isNotEmpty() }
                val text = trimmed
                    ?: Localization.localizedText(
                        "Pekpik is temporarily under maintenance. Please retry shortly.",
                        "Pekpik قيد الصيانة مؤقتًا. يرجى المحاولة بعد قليل.",
                        "Pekpik 正在维护，请稍后重试。",
                        "Pekpik موقتاً در حال نگهداری است. کمی بعد دوباره تلاش کنید.",
                        "Pekpik geçici olarak bakımda. Lütfen kısa süre sonra tekrar deneyin."
                    )
                Text(
                    text = text,
                    color = AppColors.g,
                )
                // The banner appears in this branch whether or not the caller supplied text.
                NoticeBanner(NoticeAction.SERVICE_MAINTENANCE)
                // With no callback, the button is simply left out instead of failing, unlike kinds
                // 0 and 2.
                if (onAction != null) {
                    TextButton(
                        onClick = onAction,
                        modifier = Modifier.testTag("elteto.maintenance.disconnect"),
                        content = ThemeDefaults.i,
                    )
                }
            }
        }

        2 -> {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = ServerListUi.B(
                        "No servers available",
                        "لا توجد خوادم متاحة",
                        "暂无可用线路",
                        "سروری در دسترس نیست",
                        "Kullanılabilir sunucu yok"
                    ),
                    color = ServerListUi.e,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The message !! here has the same non-null precondition as kind 0.
                Text(
                    text = message!!,
                    color = ServerListUi.f,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The whole rounded Surface is the click target, so onAction must be non-null for
                // kind 2.
                Surface(
                    onClick = onAction!!,
                    shape = RoundedCornerShape(12.dp),
                    color = ServerListUi.c,
                    content = StyleTokens.s,
                )
            }
        }

        else -> {
            // Any kind other than 0, 1 or 2 lands here, for example 3 or -1. weight(1f) gives the
            // message the remaining width, so a retry button stays at the end of the row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = message!!,
                    modifier = Modifier.weight(1f).padding(14.dp, 12.dp),
                    color = ServerListUi.f,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The retry button is shown only when a callback is supplied.
                if (onAction != null) {
                    TextButton(
                        onClick = onAction,
                        modifier = Modifier.testTag("elteto.servers.message_retry"),
                        content = StyleTokens.p,
                    )
                }
            }
        }
    }
}
