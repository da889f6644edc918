/*
 * Lists the server-list buttons and headers as enum entries and renders each one's label; most
 * entries hand a five-language label and a theme color to v1_2.b, two use a small text label, and
 * two take their text from shared route copy instead of fixed strings.
 */
package app.servers

import androidx.compose.runtime.Composable
import app.model.RouteHelper
import r0.v1_2

private enum class ServerActionButtons {
    AutoSelectButton,
    KeepFreeServersButton,
    RetryButton,
    ClearHistoryButton,
    AutoSelectFallbackButton,
    QuickConnectItem,
    FirstIconButton,
    SecondIconButton,
    AllLocationsItem,
    OkButton,
    UpgradeButton,
    NotNowButton,
    DefaultUpgradeButton
}

// Content of the list headers and text buttons, one per entry.
@Composable
private fun ServerActionButtons.invoke() {
    // Every entry has a branch, so the when covers the whole enum; a new entry needs its own
    // branch here.
    when (this) {
        // Arguments to localized run English, Arabic, Chinese, Persian, Turkish, and every
        // fixed-text entry keeps that order.
        ServerActionButtons.AutoSelectButton -> v1_2.b(
            text = ServerListUi.localized("Use Auto Select", "استخدم الاختيار التلقائي", "使用自动选择", "استفاده از انتخاب خودکار", "Otomatik seçimi kullan"),
            color = ServerListUi.colorBorder
        )
        ServerActionButtons.KeepFreeServersButton -> v1_2.b(
            text = ServerListUi.localized("Keep using free servers", "متابعة استخدام الخوادم المجانية", "继续使用免费节点", "ادامه با سرورهای رایگان", "Ücretsiz sunucularla devam et"),
            color = ServerListUi.colorSelected
        )
        ServerActionButtons.RetryButton -> v1_2.b(
            text = ServerListUi.localized("Retry", "إعادة المحاولة", "重试", "تلاش دوباره", "Yeniden dene"),
            color = ServerListUi.colorBorder
        )
        ServerActionButtons.ClearHistoryButton -> v1_2.b(
            text = ServerListUi.localized("Clear History", "مسح السجل", "清除最近使用", "پاک کردن تاریخچه", "Geçmişi temizle"),
            color = ServerListUi.colorSelected
        )
        // Same text and color as AutoSelectButton.
        ServerActionButtons.AutoSelectFallbackButton -> v1_2.b(
            text = ServerListUi.localized("Use Auto Select", "استخدم الاختيار التلقائي", "使用自动选择", "استفاده از انتخاب خودکار", "Otomatik seçimi kullan"),
            color = ServerListUi.colorBorder
        )
        // Headers use SmallLabel with no color argument, unlike the button entries.
        ServerActionButtons.QuickConnectItem -> ServerListUi.SmallLabel(
            ServerListUi.localized("Quick Connect", "اتصال سريع", "快速连接", "اتصال سریع", "Hızlı Bağlantı")
        )
        // Text comes from RouteHelper copy passed through localizeCopy rather than a fixed set of
        // translations.
        ServerActionButtons.FirstIconButton -> v1_2.b(
            text = ServerListUi.localizeCopy(RouteHelper.upgradeAction),
            color = ServerListUi.colorSurface
        )
        ServerActionButtons.SecondIconButton -> v1_2.b(
            text = ServerListUi.localizeCopy(RouteHelper.useFreeServers),
            color = ServerListUi.colorSelected
        )
        ServerActionButtons.AllLocationsItem -> ServerListUi.SmallLabel(
            ServerListUi.localized("All Locations", "جميع المواقع", "所有位置", "همه موقعیت\u200cها", "Tüm konumlar")
        )
        // Passes its text positionally, in the same slot the other buttons name as text.
        ServerActionButtons.OkButton -> v1_2.b(ServerListUi.localized("OK", "حسنًا", "知道了", "باشه", "Tamam"), color = ServerListUi.colorSurface)
        ServerActionButtons.UpgradeButton -> v1_2.b(
            text = ServerListUi.localized("Upgrade", "ترقية", "升级", "ارتقا", "Yükselt"),
            color = ServerListUi.colorSurface
        )
        // Dismissive choices such as this one use colorSelected, while upgrade and confirm actions
        // use colorSurface.
        ServerActionButtons.NotNowButton -> v1_2.b(
            text = ServerListUi.localized("Not Now", "ليس الآن", "暂不", "فعلاً نه", "Şimdi değil"),
            color = ServerListUi.colorSelected
        )
        // Same text and color as UpgradeButton.
        ServerActionButtons.DefaultUpgradeButton -> v1_2.b(
            text = ServerListUi.localized("Upgrade", "ترقية", "升级", "ارتقا", "Yükselt"),
            color = ServerListUi.colorSurface
        )
    }
}
