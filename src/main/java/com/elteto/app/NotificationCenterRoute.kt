/*
 * Shows the message center as one scrolling list: a header card, an optional network notice, then
 * either one card per message or an empty state. A view model built from the repository,
 * connection flows, language and session supplies four state flows that drive the screen. Tapping
 * a card calls open with the message id, which makes selectedNotification non-null and shows the
 * detail dialog. Hide, close, refresh, mark-all-read and dismissing the notice all go back through
 * the view model, and the private header and card composables only display what the route passes
 * in.
 */
package com.elteto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elteto.core.data.NotificationCenterRepository
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoColors
import com.elteto.core.designsystem.EltetoPrimaryButton
import com.elteto.core.designsystem.EltetoSecondaryButton
import com.elteto.core.designsystem.EltetoSpacing
import com.elteto.core.model.AppNotification
import com.elteto.core.model.SessionState
import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.StateFlow

/**
 * The message center: a header card with counts and actions, one card per message, and a detail
 * dialog for the opened message whose call to action opens its external route.
 */
@Composable
internal fun NotificationCenterRoute(
    repository: NotificationCenterRepository,
    onBack: () -> Unit,
    onNavigate: (AppExternalRoute) -> Unit,
    modifier: Modifier = Modifier,
    connectionNetworkState: StateFlow<BootstrapNetworkState>,
    connectionNetworkClassifier: BootstrapNetworkClassifier,
    onRetryConnectionCheck: () -> Unit,
    appLanguage: () -> AppLanguage,
    sessionState: StateFlow<SessionState>,
    readAuthority: () -> Any = { directPurchaseAuthorityKey(sessionState.value) },
) {
    // Rebuilt only when repository changes; the view model outlives recompositions.
    val factory = remember(repository) {
        // The readAuthority default reads sessionState.value each time it is called, so it sees
        // the current session rather than the one present at composition.
        NotificationCenterViewModelFactory(
            repository = repository,
            networkState = connectionNetworkState,
            failureClassifier = connectionNetworkClassifier,
            readAuthority = readAuthority,
            language = appLanguage,
            sessionState = sessionState,
        )
    }
    // The view model is scoped to the nearest ViewModelStoreOwner, and the factory is only used
    // when no instance exists there yet. A factory rebuilt for a new repository therefore does not
    // replace a view model that already exists.
    val viewModel: NotificationCenterViewModel = viewModel(factory = factory)
    // Each collectAsState reads the StateFlow's current value first and recomposes the screen
    // whenever that flow emits.
    val notifications by viewModel.notifications.collectAsState()
    val detail by viewModel.selectedNotification.collectAsState()
    val refreshing by viewModel.isRefreshing.collectAsState()
    val networkNotice by viewModel.networkNotice.collectAsState()

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .testTag("elteto.screen.notifications")
            .background(EltetoColors.BgPrimary)
            .padding(horizontal = EltetoSpacing.lg)
            .padding(top = EltetoSpacing.lg, bottom = EltetoSpacing.xl),
        verticalArrangement = Arrangement.spacedBy(EltetoSpacing.lg),
    ) {
        item {
            // The header gets the whole view model so its buttons can call refresh and markAllRead
            // directly.
            NotificationCenterHeader(notifications, refreshing, onBack, viewModel)
        }
        networkNotice?.let { notice ->
            item {
                // The notice item is added only while networkNotice is non-null, so dismissing the
                // notice removes it from the list.
                NetworkNoticeCard(
                    notice,
                    viewModel::dismissNetworkNotice,
                    {
                        // Retry starts the app's connection check first and then asks the view
                        // model to reload the messages.
                        onRetryConnectionCheck()
                        viewModel.refresh()
                    },
                )
            }
        }
        if (notifications.isEmpty()) {
            // An empty list still gets one item, so the header and notice stay visible above the
            // empty state.
            item(content = NotificationCenterScreenComposables.emptyStateItem)
        } else {
            // Keys are message ids, so each card keeps its identity when the list reorders.
            // Compose's lazy lists reject duplicate keys, so ids must be unique within the list.
            items(notifications, key = { it.id }) { notification ->
                NotificationCard(notification, onOpen = { viewModel.open(notification.id) })
            }
        }
    }

    // The dialog exists only while a message is opened; dismissing it goes through dismissDetail.
    detail?.let { opened ->
        // The first of ctaDeeplink, deeplink and ctaUrl that parses wins; reactivation routes are
        // marked as coming from an in-app message.
        val route = remember(opened) { AppExternalRouteParser.parseNotification(opened) }
        AlertDialog(
            onDismissRequest = viewModel::dismissDetail,
            confirmButton = {
                TextButton(onClick = { viewModel.hide(opened.id) }, content = NotificationCenterScreenComposables.hideButtonLabel)
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissDetail, content = NotificationCenterScreenComposables.closeButtonLabel)
            },
            title = { Text(opened.title, color = EltetoColors.TextPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A blank summary is treated like a missing one.
                    opened.summary?.takeUnless { it.isBlank() }?.let {
                        // The summary uses the accent colour, which sets it apart from the body
                        // text below it.
                        Text(it, color = EltetoColors.AccentPrimary, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(opened.body, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodyMedium)
                    // The action button appears only when a route exists; a blank label falls back
                    // to the localized default.
                    if (route != null) {
                        // The detail is dismissed before navigating, so the dialog is already
                        // closed when the external route opens.
                        EltetoPrimaryButton(
                            text = opened.ctaLabel?.takeUnless { it.isBlank() }
                                ?: localizedString("Open", "فتح", "打开", "باز کردن", "Aç"),
                            onClick = {
                                viewModel.dismissDetail()
                                onNavigate(route)
                            },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            },
            containerColor = EltetoColors.BgCard,
        )
    }
}

/**
 * Unread and total counts, back, refresh and mark-all-read. Refresh is disabled while refreshing;
 * mark-all-read stays enabled.
 */
@Composable
private fun NotificationCenterHeader(
    notifications: List<AppNotification>,
    refreshing: Boolean,
    onBack: () -> Unit,
    viewModel: NotificationCenterViewModel,
) {
    EltetoCard(Modifier.fillMaxWidth()) {
        Text(
            localizedString("Notification Center", "مركز الإشعارات", "通知中心", "مرکز اعلان\u200cها", "Bildirim Merkezi"),
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            localizedString(
                "Review server-driven messages plus Android connection notices cached on this device.",
                "راجع الرسائل القادمة من الخادم مع إشعارات اتصال Android المخزنة على هذا الجهاز.",
                "查看服务器下发消息以及缓存到此设备上的 Android 连接通知。",
                "پیام\u200cهای سمت سرور و اعلان\u200cهای اتصال Android ذخیره\u200cشده روی این دستگاه را مرور کن.",
                "Sunucu yönlendirmeli mesajları ve bu cihazda önbelleğe alınan Android bağlantı bildirimlerini incele.",
            ),
            color = EltetoColors.TextSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Counts only the messages whose isRead is false. For example, three messages with one
            // read gives "2 unread".
            Text(
                localizedTemplate("%d unread", "%d غير مقروءة", "%d 未读", "%d خوانده\u200cنشده", "%d okunmadı", notifications.count { !it.isRead }),
                color = EltetoColors.TextMuted,
            )
            // The total counts every message in the list, whether read or not.
            Text(
                localizedTemplate("%d total", "%d إجمالي", "共 %d 条", "%d مجموع", "%d toplam", notifications.size),
                color = EltetoColors.TextMuted,
            )
        }
        EltetoSecondaryButton(
            text = localizedString("Back to Home", "العودة إلى الرئيسية", "返回首页", "بازگشت به خانه", "Ana Sayfaya Dön"),
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
        )
        // While refreshing, the label switches to the progress text and the button is disabled,
        // which blocks a second refresh from starting.
        EltetoPrimaryButton(
            text = if (refreshing) {
                localizedString("Refreshing...", "جارٍ التحديث...", "刷新中...", "در حال نوسازی...", "Yenileniyor...")
            } else {
                localizedString("Refresh Messages", "تحديث الرسائل", "刷新消息", "نوسازی پیام\u200cها", "Mesajları Yenile")
            },
            onClick = viewModel::refresh,
            modifier = Modifier.fillMaxWidth(),
            enabled = !refreshing,
        )
        EltetoPrimaryButton(
            text = localizedString("Mark All Read", "تحديد الكل كمقروء", "全部标为已读", "علامت\u200cگذاری همه به\u200cعنوان خوانده\u200cشده", "Tümünü Okundu İşaretle"),
            onClick = viewModel::markAllRead,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Title, optional summary, body and a meta line "type · time", with " · unread" while unread.
 */
@Composable
private fun NotificationCard(notification: AppNotification, onOpen: () -> Unit) {
    // The whole card is the tap target, and onOpen passes this message's id to the view model.
    EltetoCard(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Text(notification.title, color = EltetoColors.TextPrimary, style = MaterialTheme.typography.titleMedium)
        notification.summary?.takeUnless { it.isBlank() }?.let {
            Text(it, color = EltetoColors.TextMuted, style = MaterialTheme.typography.bodySmall)
        }
        Text(notification.body, color = EltetoColors.TextSecondary, style = MaterialTheme.typography.bodyMedium)
        // For a read message the suffix is empty, so the meta line is "type · time". An unread
        // message gets " · unread" appended and is drawn in the accent colour.
        val unread = if (notification.isRead) "" else " · " + localizedString("unread", "غير مقروءة", "未读", "خوانده\u200cنشده", "okunmadı")
        Text(
            localizedNotificationTypeLabel(notification.type) + " · " + localizedClockTime(notification.timestampEpochMillis) + unread,
            color = if (notification.isRead) EltetoColors.TextMuted else EltetoColors.AccentPrimary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
