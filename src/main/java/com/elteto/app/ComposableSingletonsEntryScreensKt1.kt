/*
 * Fills a card column with a large title followed by three bullet lines about what the app keeps.
 * Each string comes from localizedString with five variants, then goes to Text for the title or to
 * EntryBullet for an item. Items appear in the order they are called. The object is called like a
 * function through its operator invoke.
 */
package com.elteto.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.elteto.core.designsystem.EltetoColors

/** Card content listing what the app uses. */
internal object `ComposableSingletons$EntryScreensKt$1` {
    @Composable
    operator fun invoke(eltetoCard: ColumnScope) {
        val title = localizedString(
            "What Pekpik uses",
            "ما الذي يستخدمه Pekpik",
            "Pekpik 会使用什么",
            "Pekpik از چه چیزی استفاده می\u200cکند",
            "Pekpik neleri kullanır"
        )
        Text(
            text = title,
            color = EltetoColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge
        )
        val guestSession = localizedString(
            "Guest or linked account session state for recovery.",
            "حالة جلسة الضيف أو الحساب المرتبط للاستعادة.",
            "用于恢复的访客或绑定账户会话状态。",
            "وضعیت نشست مهمان یا حساب متصل برای بازیابی.",
            "Kurtarma için misafir veya bağlı hesap oturum durumu."
        )
        // The call order of EntryBullet sets the display order. A new bullet needs all five
        // variants in the same argument order.
        EntryBullet(guestSession)
        val selectedPreferences = localizedString(
            "Selected server, protocol, and routing preferences.",
            "الخادم والبروتوكول وتفضيلات التوجيه المختارة.",
            "所选服务器、协议和路由偏好。",
            "سرور، پروتکل و ترجیحات مسیریابی انتخاب\u200cشده.",
            "Seçilen sunucu, protokol ve yönlendirme tercihleri."
        )
        EntryBullet(selectedPreferences)
        val connectionTelemetry = localizedString(
            "Connection telemetry for notices and troubleshooting.",
            "بيانات اتصال أساسية للتنبيهات واستكشاف الأعطال.",
            "用于通知和排障的连接遥测。",
            "داده\u200cهای اتصال برای اعلان\u200cها و عیب\u200cیابی.",
            "Bildirimler ve sorun giderme için bağlantı telemetrisi."
        )
        EntryBullet(connectionTelemetry)
    }
}
