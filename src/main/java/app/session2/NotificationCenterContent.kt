/*
 * Draws the notification center card. It shows a localized title and description, unread and total
 * counts read from the notification list, a button back to home, a refresh button and a
 * mark-all-read button. The composable only reads the notifications and refreshing states the
 * caller passes in. Changes to either trigger recomposition, and the button actions go to the view
 * model.
 */
package app.session2

import app.model.AppNotification
import app.main.AccentButton
import app.main.StyledText
import app.main.TextButton
import app.main.EltetoCard
import app.theme.AppColors
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun NotificationCenterContent(
    onBackHome: () -> Unit,
    viewModel: PullRefreshViewModel,
    notifications: MutableState<List<AppNotification>>,
    refreshing: MutableState<Boolean>
) {
    EltetoCard(Modifier.fillMaxWidth()) {
        Text(
            text = LocalizedStrings.pick("Notification Center", "مركز الإشعارات", "通知中心", "مرکز اعلان\u200cها", "Bildirim Merkezi"),
            color = AppColors.title,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = LocalizedStrings.pick(
                "Review server-driven messages plus Android connection notices cached on this device.",
                "راجع الرسائل القادمة من الخادم مع إشعارات اتصال Android المخزنة على هذا الجهاز.",
                "查看服务器下发消息以及缓存到此设备上的 Android 连接通知。",
                "پیام\u200cهای سمت سرور و اعلان\u200cهای اتصال Android ذخیره\u200cشده روی این دستگاه را مرور کن.",
                "Sunucu yönlendirmeli mesajları ve bu cihazda önbelleğe alınan Android bağlantı bildirimlerini incele."
            ),
            color = AppColors.textSecondary,
            style = MaterialTheme.typography.bodyMedium
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The unread count is worked out again on each recomposition. For example, three
            // notifications of which one has read set to true give "2 unread" and "3 total".
            val unreadCount = notifications.value.count { !it.read }
            // pickFormat takes the five language templates and then the number that fills %d.
            StyledText(
                text = LocalizedStrings.pickFormat(
                    english = "%d unread",
                    arabic = "%d غير مقروءة",
                    chinese = "%d 未读",
                    persian = "%d خوانده\u200cنشده",
                    turkish = "%d okunmadı",
                    unreadCount
                )
            )
            // Total counts every notification, whether read or not.
            StyledText(
                text = LocalizedStrings.pickFormat(
                    english = "%d total",
                    arabic = "%d إجمالي",
                    chinese = "共 %d 条",
                    persian = "%d مجموع",
                    turkish = "%d toplam",
                    notifications.value.size
                )
            )
        }
        TextButton(
            text = LocalizedStrings.pick("Back to Home", "العودة إلى الرئيسية", "返回首页", "بازگشت به خانه", "Ana Sayfaya Dön"),
            onClick = onBackHome,
            modifier = Modifier.fillMaxWidth()
        )
        // While refreshing is true, the label switches to the in-progress text and the button is
        // disabled, so a second refresh cannot be started from here. Nothing in this composable
        // sets refreshing back to false.
        AccentButton(
            text = if (refreshing.value) {
                LocalizedStrings.pick("Refreshing...", "جارٍ التحديث...", "刷新中...", "در حال نوسازی...", "Yenileniyor...")
            } else {
                LocalizedStrings.pick("Refresh Messages", "تحديث الرسائل", "刷新消息", "نوسازی پیام\u200cها", "Mesajları Yenile")
            },
            onClick = { viewModel.refresh() },
            modifier = Modifier.fillMaxWidth(),
            enabled = !refreshing.value
        )
        // Unlike refresh, this button has no enabled condition and stays clickable even during a
        // refresh.
        AccentButton(
            text = LocalizedStrings.pick("Mark All Read","تحديد الكل كمقروء","全部标为已读","علامت\u200cگذاری همه به\u200cعنوان خوانده\u200cشده","Tümünü Okundu İşaretle"),
            onClick = { viewModel.markAllRead() },
            modifier = Modifier
                .fillMaxWidth()
        )
    }
}
