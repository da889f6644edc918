/*
 * Holds the notification center's Compose pieces as stored lambdas: an empty-state text block, a
 * card wrapper that makes it a lazy list item, and two button labels. emptyStateItem passes
 * emptyStateText to EltetoCard as the card's content, so the title and body render inside the
 * card. The labels are RowScope lambdas, which fits a Material3 button's content slot.
 */
package com.elteto.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elteto.core.designsystem.EltetoCard
import com.elteto.core.designsystem.EltetoColors

internal object NotificationCenterScreenComposables {
    internal val emptyStateText: @Composable ColumnScope.() -> Unit = { Text(localizedString("No notifications yet", "لا توجد إشعارات بعد", "暂无通知", "هنوز اعلانی نیست", "Henüz bildirim yok"), style = MaterialTheme.typography.titleLarge, color = EltetoColors.TextPrimary)
        Text(localizedString("Connection status changes and account events will appear here as you use the Android client.", "ستظهر هنا تغييرات حالة الاتصال وأحداث الحساب أثناء استخدام عميل Android.", "你在使用 Android 客户端时，连接状态变化和账户事件会显示在这里。", "تغییرات وضعیت اتصال و رویدادهای حساب هنگام استفاده از کلاینت Android اینجا ظاهر می\u200cشوند.", "Android istemcisini kullandıkça bağlantı durum değişiklikleri ve hesap olayları burada görünür."), style = MaterialTheme.typography.bodyMedium, color = EltetoColors.TextSecondary) }

    /**
     * Full-width card around emptyStateText. The LazyItemScope receiver means it can only be used as a
     * lazy list item.
     */
    internal val emptyStateItem: @Composable LazyItemScope.() -> Unit = { EltetoCard(modifier = Modifier.fillMaxWidth(), content = emptyStateText) }

    /**
     * Drawn in the disconnected status color, unlike the Close label, which uses the secondary
     * text color.
     */
    internal val hideButtonLabel: @Composable RowScope.() -> Unit = { Text(localizedString("Hide", "إخفاء", "隐藏", "پنهان کردن", "Gizle"), color = EltetoColors.StatusDisconnected) }

    /**
     * As with Hide, the receiver is RowScope, so this lambda can only be placed where a row scope
     * is provided.
     */
    internal val closeButtonLabel: @Composable RowScope.() -> Unit = { Text(localizedString("Close", "إغلاق", "关闭", "بستن", "Kapat"), color = EltetoColors.TextSecondary) }
}
