/*
 * Chooses the app's display language and hands it, with its Locale and layout direction, to the
 * Compose tree, then picks the matching text from five-language string sets. ProvideAppLanguage
 * turns SYSTEM into a concrete language once, using the JVM default locale, and publishes both the
 * chosen and the resolved value. Composable helpers read the chosen value from LocalAppLanguage
 * and resolve it again through appLocalizedString. The non-composable variants take the language
 * as a parameter. Number, time and template formatting all use the locale of the resolved
 * language.
 */
package com.elteto.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.elteto.core.model.NotificationType
import com.elteto.core.model.RoutingMode
import com.elteto.core.model.VpnConnectionState
import com.elteto.core.model.brandedProtocolDisplayName
import com.elteto.feature.servers.LocalServerLocale
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the user's choice, which may be SYSTEM; readers with no ProvideAppLanguage above them get
 * SYSTEM, which still resolves through the default locale.
 */
internal val LocalAppLanguage: ProvidableCompositionLocal<AppLanguage> = compositionLocalOf { AppLanguage.SYSTEM }
/**
 * Always holds a concrete language under ProvideAppLanguage; the ENGLISH default applies only
 * outside it.
 */
internal val LocalResolvedAppLanguage: ProvidableCompositionLocal<AppLanguage> = compositionLocalOf { AppLanguage.ENGLISH }
internal val LocalAppLocale: ProvidableCompositionLocal<Locale> = compositionLocalOf { Locale.getDefault() }

@Composable
internal fun ProvideAppLanguage(
    appLanguage: AppLanguage,
    content: @Composable () -> Unit
) {
    // Resolving once here keeps the provided locale, server locale and layout direction in
    // agreement with the language that appLocalizedString selects.
    val resolvedLanguage = appLanguage.resolved()
    CompositionLocalProvider(
        LocalAppLanguage provides appLanguage,
        LocalResolvedAppLanguage provides resolvedLanguage,
        LocalAppLocale provides resolvedLanguage.locale(),
        LocalServerLocale provides resolvedLanguage.locale(),
        LocalLayoutDirection provides if (resolvedLanguage.isRtl) {
            LayoutDirection.Rtl
        } else {
            LayoutDirection.Ltr
        },
        content = content
    )
}

@Composable
internal fun currentAppLocale(): Locale = LocalAppLocale.current

/**
 * Passes the unresolved choice on, and appLocalizedString resolves it; for example, SYSTEM with
 * default locale fa-IR returns the persian argument.
 */
@Composable
internal fun localizedString(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String
): String = appLocalizedString(
    appLanguage = LocalAppLanguage.current,
    english = english,
    arabic = arabic,
    chinese = chinese,
    persian = persian,
    turkish = turkish
)

@Composable
internal fun localizedLanguageLabel(language: AppLanguage): String {
    return when (language) {
        // Only the SYSTEM entry follows the current language; every other language name is always
        // written in that language itself, so users can find their own.
        AppLanguage.SYSTEM -> localizedString("System", "النظام", "跟随系统", "سیستم", "Sistem")
        AppLanguage.ENGLISH -> "English"
        AppLanguage.ARABIC -> "العربية"
        AppLanguage.SIMPLIFIED_CHINESE -> "简体中文"
        AppLanguage.PERSIAN -> "فارسی"
        AppLanguage.TURKISH -> "Türkçe"
    }
}

@Composable
internal fun localizedTemplate(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
    vararg args: Any?
): String {
    // The args must fit the placeholders of all five templates, since String.format throws when a
    // template asks for an argument that is missing or of the wrong type.
    val template = localizedString(
        english = english,
        arabic = arabic,
        chinese = chinese,
        persian = persian,
        turkish = turkish
    )
    return String.format(currentAppLocale(), template, *args)
}

@Composable
internal fun localizedOneDecimal(value: Double): String {
    // The "0.0" pattern always shows exactly one fraction digit and at least one integer digit,
    // with DecimalFormat's default half-even rounding: 0.25 gives "0.2" and 12.34 gives "12.3".
    // The separator comes from the locale, so Turkish shows "12,3".
    val decimalFormat = DecimalFormat(
        "0.0",
        DecimalFormatSymbols.getInstance(currentAppLocale())
    )
    return decimalFormat.format(value)
}

@Composable
internal fun localizedClockTime(epochMillis: Long): String {
    // Zero and negative timestamps are shown as a placeholder rather than formatted as a real
    // time.
    if (epochMillis <= 0L) {
        return "--:--"
    }
    // The pattern has month, day and 24-hour time but no year, and uses the default time zone,
    // e.g. "03-15 14:05".
    return SimpleDateFormat("MM-dd HH:mm", currentAppLocale()).format(Date(epochMillis))
}

@Composable
internal fun localizedRoutingModeLabel(mode: RoutingMode): String {
    return when (mode) {
        RoutingMode.GLOBAL -> localizedString("Global", "عام", "全局", "سراسری", "Genel")
        RoutingMode.RULES -> localizedString("Rules", "القواعد", "规则", "قوانین", "Kurallar")
        RoutingMode.DIRECT -> localizedString("Direct", "مباشر", "直连", "مستقیم", "Doğrudan")
    }
}

@Composable
internal fun localizedProtocolLabel(value: String): String {
    // Any casing of "auto" gets the translated label; lowercasing with ROOT keeps the check
    // independent of the device locale.
    return if (value.lowercase(Locale.ROOT) == "auto") {
        localizedString("Auto", "تلقائي", "自动", "خودکار", "Otomatik")
    } else {
        brandedProtocolDisplayName(value)
    }
}

@Composable
internal fun localizedVpnStateLabel(state: VpnConnectionState): String {
    // Reconnecting is the only state whose label carries data: attempt 3 gives "Reconnecting #3".
    return when (state) {
        VpnConnectionState.Disconnected -> localizedString("Disconnected", "غير متصل", "未连接", "قطع شده", "Bağlantı Yok")
        VpnConnectionState.Disconnecting -> localizedString("Disconnecting", "جارٍ قطع الاتصال", "正在断开", "در حال قطع", "Bağlantı Kesiliyor")
        is VpnConnectionState.FetchingConfig -> localizedString("Fetching Config", "جارٍ جلب الإعدادات", "获取配置中", "در حال دریافت تنظیمات", "Yapılandırma Alınıyor")
        is VpnConnectionState.Provisioning -> localizedString("Provisioning", "جارٍ التجهيز", "配置中", "در حال آماده‌سازی", "Hazırlanıyor")
        is VpnConnectionState.BuildingTunnel -> localizedString("Building Tunnel", "جارٍ إنشاء النفق", "构建隧道中", "در حال ساخت تونل", "Tünel Oluşturuluyor")
        is VpnConnectionState.Connecting -> localizedString("Connecting", "جارٍ الاتصال", "连接中", "در حال اتصال", "Bağlanıyor")
        is VpnConnectionState.Connected -> localizedString("Connected", "متصل", "已连接", "متصل", "Bağlı")
        is VpnConnectionState.Reconnecting -> localizedTemplate(
            "Reconnecting #%d",
            "إعادة الاتصال #%d",
            "重连 #%d",
            "اتصال مجدد #%d",
            "Yeniden Bağlanıyor #%d",
            state.attempt
        )
        is VpnConnectionState.Failed -> localizedString("Failed", "فشل", "失败", "ناموفق", "Başarısız")
    }
}

@Composable
internal fun localizedNotificationTypeLabel(type: NotificationType): String {
    return when (type) {
        // These labels are lowercase, and SYSTEM_UPDATE is shown simply as "update".
        NotificationType.CONNECTION_STATUS -> localizedString("connection", "الاتصال", "连接", "اتصال", "bağlantı")
        NotificationType.NETWORK_EVENT -> localizedString("network", "الشبكة", "网络", "شبکه", "ağ")
        NotificationType.ACCOUNT -> localizedString("account", "الحساب", "账户", "حساب", "hesap")
        NotificationType.SYSTEM -> localizedString("system", "النظام", "系统", "سیستم", "sistem")
        NotificationType.NEWS -> localizedString("news", "الأخبار", "消息", "خبر", "haber")
        NotificationType.PROMOTION -> localizedString("promotion", "عرض", "活动", "پیشنهاد", "kampanya")
        NotificationType.INCIDENT -> localizedString("incident", "حادث", "事件", "رخداد", "olay")
        NotificationType.SYSTEM_UPDATE -> localizedString("update", "تحديث", "更新", "به‌روزرسانی", "güncelleme")
    }
}

/**
 * Reads Locale.getDefault() on each call, so a change to the default locale takes effect the next
 * time a caller resolves SYSTEM.
 */
private fun AppLanguage.resolved(): AppLanguage {
    if (this != AppLanguage.SYSTEM) {
        return this
    }
    return localeToAppLanguage(Locale.getDefault())
}

internal fun AppLanguage.locale(): Locale {
    return when (this) {
        AppLanguage.SYSTEM -> Locale.getDefault()
        AppLanguage.ENGLISH -> Locale.ENGLISH
        AppLanguage.ARABIC -> Locale.forLanguageTag("ar")
        AppLanguage.SIMPLIFIED_CHINESE -> Locale.SIMPLIFIED_CHINESE
        AppLanguage.PERSIAN -> Locale.forLanguageTag("fa")
        // Turkish is the only entry given a region, so its tag is "tr-TR" while the others carry
        // language codes only.
        AppLanguage.TURKISH -> Locale.forLanguageTag("tr-TR")
    }
}

internal fun appLocalizedString(
    appLanguage: AppLanguage,
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String
): String {
    // After resolution SYSTEM cannot occur, so the else branch serves ENGLISH.
    return when (appLanguage.resolved()) {
        AppLanguage.ARABIC -> arabic
        AppLanguage.SIMPLIFIED_CHINESE -> chinese
        AppLanguage.PERSIAN -> persian
        AppLanguage.TURKISH -> turkish
        else -> english
    }
}

internal fun appLocalizedTemplate(
    appLanguage: AppLanguage,
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
    vararg args: Any?
): String {
    val template = appLocalizedString(appLanguage, english, arabic, chinese, persian, turkish)
    // Formats with the resolved language's locale, which matches the locale ProvideAppLanguage
    // would provide for the same choice.
    return String.format(appLanguage.resolved().locale(), template, *args)
}

/**
 * Picks a plural category for count under the resolved language's rules; callers choose the string
 * form from the result.
 */
internal fun pluralCategory(appLanguage: AppLanguage, count: Int): PluralCategory {
    return when (appLanguage.resolved()) {
        AppLanguage.ARABIC -> {
            // In Arabic, 103 has mod100 3 and gives FEW, 111 gives MANY, and 100 (mod100 0) gives
            // OTHER. A negative count keeps a negative remainder, so -5 also gives OTHER.
            val mod100 = count % 100
            when {
                count == 0 -> PluralCategory.ZERO
                count == 1 -> PluralCategory.ONE
                count == 2 -> PluralCategory.TWO
                mod100 in 3..10 -> PluralCategory.FEW
                mod100 in 11..99 -> PluralCategory.MANY
                else -> PluralCategory.OTHER
            }
        }

        AppLanguage.SIMPLIFIED_CHINESE -> PluralCategory.OTHER
        // Persian treats both 0 and 1 as ONE, while the default branch treats only 1 as ONE;
        // Chinese is always OTHER.
        AppLanguage.PERSIAN -> if (count == 0 || count == 1) PluralCategory.ONE else PluralCategory.OTHER
        else -> if (count == 1) PluralCategory.ONE else PluralCategory.OTHER
    }
}

internal fun localeToAppLanguage(locale: Locale): AppLanguage {
    // Matching is by tag prefix, so zh-TW and zh-Hant-HK also map to SIMPLIFIED_CHINESE. Every
    // unmatched language falls back to ENGLISH.
    val tag = locale.toLanguageTag().lowercase(Locale.US)
    return when {
        tag.startsWith("ar") -> AppLanguage.ARABIC
        tag.startsWith("fa") -> AppLanguage.PERSIAN
        tag.startsWith("zh") -> AppLanguage.SIMPLIFIED_CHINESE
        tag.startsWith("tr") -> AppLanguage.TURKISH
        else -> AppLanguage.ENGLISH
    }
}

@Composable
internal fun currentPlanLanguageTag(): String {
    val language = LocalAppLanguage.current
    return when (language) {
        // For SYSTEM this returns the device's first configured locale in full, region included,
        // rather than one of the five app languages, so a German device yields "de-DE". An
        // explicit choice gives tags such as "en", "zh-CN" or "tr-TR".
        AppLanguage.SYSTEM -> LocalConfiguration.current.locales[0].toLanguageTag()
        else -> language.locale().toLanguageTag()
    }
}
