/*
 * Gives Compose three static composition locals: the user's chosen language, the concrete language
 * it resolves to, and the matching Locale. It also sets the layout direction from the resolved
 * language's isRtl flag. The composable helpers read these locals to choose among five hard-coded
 * translations and to format dates, decimals and labels. Every local's default factory throws, so
 * any composable using them must sit inside provideLanguage. selectByLanguage and formatByLanguage
 * take the language as an argument instead, so they work outside composition. SYSTEM is resolved
 * from the JVM default locale, and any unsupported language falls back to English.
 */
package app.session2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import app.model.BuildingTunnel
import app.model.Connected
import app.model.Connecting
import app.model.ConnectState
import app.model.Failed
import app.model.Reconnecting
import app.model.RouteHelper
import app.model.RoutingMode
import app.model.VpnState
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Localization {
    @Composable
    fun provideLanguage(
        appLanguage: Language,
        content: @Composable () -> Unit,
    ) {
        // SYSTEM becomes a concrete language here, so the locale and direction follow it.
        // LocalAppLanguage still carries the raw choice, which may be SYSTEM.
        val resolved = resolveSystemLanguage(appLanguage)
        val locale = toLocale(resolved)
        CompositionLocalProvider(
            LocalAppLanguage provides appLanguage,
            LocalResolvedLanguage provides resolved,
            LocalLocale provides locale,
            LocalLayoutDirection provides if (resolved.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
            content = content,
        )
    }

    @Composable
    fun localizedText(
        english: String,
        arabic: String,
        chinese: String,
        persian: String,
        turkish: String,
    ): String = selectByLanguage(LocalAppLanguage.current, english, arabic, chinese, persian, turkish)

    @Composable
    fun localizedFormat(
        english: String,
        arabic: String,
        chinese: String,
        persian: String,
        turkish: String,
        vararg args: Any?,
    ): String {
        val format = localizedText(english, arabic, chinese, persian, turkish)
        // Arguments are formatted with the provided locale's rules, not the JVM default locale's.
        return String.format(currentLocale(), format, *args)
    }

    @Composable
    fun currentLocale(): Locale = LocalLocale.current

    /**
     * Only SYSTEM is replaced, and Locale.getDefault() is read at call time, so the result changes
     * if the default locale changes.
     */
    fun resolveSystemLanguage(language: Language): Language = if (language == Language.SYSTEM) {
        fromLocale(Locale.getDefault())
    } else {
        language
    }

    /**
     * SYSTEM maps to the default locale unchanged, so callers that want a supported locale resolve
     * the language first, as provideLanguage and formatByLanguage do.
     */
    fun toLocale(language: Language): Locale = when (language) {
        Language.ENGLISH -> Locale.ENGLISH
        Language.ARABIC -> Locale.forLanguageTag("ar")
        Language.SIMPLIFIED_CHINESE -> Locale.SIMPLIFIED_CHINESE
        Language.PERSIAN -> Locale.forLanguageTag("fa")
        Language.TURKISH -> Locale.forLanguageTag("tr-TR")
        Language.SYSTEM -> Locale.getDefault()
    }

    fun fromLocale(locale: Locale): Language {
        // Lowercasing with Locale.US avoids locale-sensitive case rules. Matching is by tag
        // prefix, so "zh-Hant-TW" gives SIMPLIFIED_CHINESE, "fa-IR" gives PERSIAN and "de-DE"
        // falls to ENGLISH.
        val tag = locale.toLanguageTag().lowercase(Locale.US)
        return when {
            tag.startsWith("ar") -> Language.ARABIC
            tag.startsWith("fa") -> Language.PERSIAN
            tag.startsWith("zh") -> Language.SIMPLIFIED_CHINESE
            tag.startsWith("tr") -> Language.TURKISH
            else -> Language.ENGLISH
        }
    }

    @Composable
    fun formatTimestamp(epochMillis: Long): String {
        // Zero and negative timestamps get a fixed placeholder instead of a date near the epoch.
        if (epochMillis <= 0L) return "--:--"
        // The format shows month, day and 24-hour time with no year, in the JVM default time zone.
        // A new formatter is built on each call.
        return SimpleDateFormat("MM-dd HH:mm", currentLocale()).format(Date(epochMillis))
    }

    /**
     * The result always has exactly one fractional digit, and the separator comes from the locale:
     * 12.0 gives "12.0" in English and "12,0" in Turkish.
     */
    @Composable
    fun formatOneDecimal(value: Double): String = DecimalFormat(
        "0.0",
        DecimalFormatSymbols.getInstance(currentLocale()),
    ).format(value)

    @Composable
    fun localizeAutoValue(value: String): String = if (value.lowercase() == "auto") {
        localizedText("Auto", "تلقائي", "自动", "خودکار", "Otomatik")
    } else {
        RouteHelper.protocolLabel(value)
    }

    @Composable
    fun languageName(language: Language): String = when (language) {
        Language.SYSTEM -> localizedText("System", "النظام", "跟随系统", "سیستم", "Sistem")
        Language.ENGLISH -> "English"
        Language.ARABIC -> "العربية"
        Language.SIMPLIFIED_CHINESE -> "简体中文"
        Language.PERSIAN -> "فارسی"
        Language.TURKISH -> "Türkçe"
    }

    @Composable
    fun routingModeLabel(mode: RoutingMode): String = when (mode) {
        RoutingMode.Global -> localizedText("Global", "عام", "全局", "سراسری", "Genel")
        RoutingMode.Rules -> localizedText("Rules", "القواعد", "规则", "قوانین", "Kurallar")
        RoutingMode.Direct -> localizedText("Direct", "مباشر", "直连", "مستقیم", "Doğrudan")
    }

    @Composable
    fun connectionStateLabel(state: VpnState): String = when (state) {
        ConnectState.Disconnected -> localizedText("Disconnected", "غير متصل", "未连接", "قطع شده", "Bağlantı Yok")
        ConnectState.Disconnecting -> localizedText("Disconnecting", "جارٍ قطع الاتصال", "正在断开", "در حال قطع", "Bağlantı Kesiliyor")
        is BuildingTunnel -> localizedText("Building Tunnel", "جارٍ إنشاء النفق", "构建隧道中", "در حال ساخت تونل", "Tünel Oluşturuluyor")
        is Connecting -> localizedText("Connecting", "جارٍ الاتصال", "连接中", "در حال اتصال", "Bağlanıyor")
        is Connected -> localizedText("Connected", "متصل", "已连接", "متصل", "Bağlı")
        is Reconnecting -> localizedFormat("Reconnecting #%d", "إعادة الاتصال #%d", "重连 #%d", "اتصال مجدد #%d", "Yeniden Bağlanıyor #%d", state.attempt)
        is Failed -> localizedText("Failed", "فشل", "失败", "ناموفق", "Başarısız")
    }

    /**
     * These are static locals: changing a provided value recomposes the whole provided subtree,
     * not only the composables that read it.
     */
    val LocalAppLanguage = staticCompositionLocalOf<Language> {
        error("No language provided")
    }

    val LocalResolvedLanguage = staticCompositionLocalOf<Language> {
        error("No resolved language provided")
    }

    val LocalLocale = staticCompositionLocalOf<Locale> {
        error("No locale provided")
    }

    /**
     * SYSTEM is resolved here, so callers may pass the raw user choice. ENGLISH, and anything not
     * matched below, selects the english text.
     */
    fun selectByLanguage(
        appLanguage: Language,
        english: String,
        arabic: String,
        chinese: String,
        persian: String,
        turkish: String,
    ): String = when (resolveSystemLanguage(appLanguage)) {
        Language.ARABIC -> arabic
        Language.SIMPLIFIED_CHINESE -> chinese
        Language.PERSIAN -> persian
        Language.TURKISH -> turkish
        else -> english
    }

    fun formatByLanguage(
        appLanguage: Language,
        english: String,
        arabic: String,
        chinese: String,
        persian: String,
        turkish: String,
        vararg args: Any?,
    ): String {
        val format = selectByLanguage(appLanguage, english, arabic, chinese, persian, turkish)
        // The locale is derived the same way as in provideLanguage, so the output matches the
        // composable localizedFormat.
        return String.format(toLocale(resolveSystemLanguage(appLanguage)), format, *args)
    }
}
