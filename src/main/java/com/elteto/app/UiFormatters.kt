/*
 * Turns byte counts, speeds, timestamps and VPN connection states into display strings for a given
 * locale. Numbers use the locale's decimal symbols. Connection-state labels pick one of five
 * built-in translations through localeToAppLanguage, with English as the fallback.
 */
package com.elteto.app

import com.elteto.core.model.VpnConnectionState
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.asTrafficLabel(locale: Locale = Locale.getDefault()): String {
    val symbols = java.text.DecimalFormatSymbols.getInstance(locale)
    return when {
        // Zero and negative byte counts both display as "0 B".
        this <= 0L -> DecimalFormat("0", symbols).format(0L) + " B"
        toDouble() < 1_000.0 -> DecimalFormat("0", symbols).format(this) + " B"
        // Units are decimal powers of 1000, not 1024: 1_500 bytes gives "1.5 KB" and 2_500_000
        // bytes gives "2.5 MB".
        toDouble() < 1_000_000.0 -> DecimalFormat("0.0", symbols).format(toDouble() / 1_000.0) + " KB"
        toDouble() < 1_000_000_000.0 -> DecimalFormat("0.0", symbols).format(toDouble() / 1_000_000.0) + " MB"
        else -> DecimalFormat("0.00", symbols).format(toDouble() / 1_000_000_000.0) + " GB"
    }
}

/**
 * The whole "used / limit" pair is wrapped in one left-to-right isolate, so the slash and the
 * units keep their order inside right-to-left text.
 */
fun trafficUsageLabel(usedBytes: Long, limitBytes: Long, locale: Locale): String =
    "${usedBytes.asTrafficLabel(locale)} / ${limitBytes.asTrafficLabel(locale)}".asLtrIsolate()

// Wraps the text in a left-to-right isolate (LRI ... PDI) so it renders correctly in RTL layouts.
fun String.asLtrIsolate(): String = "\u2066" + this + "\u2069"

fun Double.asSpeedLabel(locale: Locale = Locale.getDefault()): String =
    DecimalFormat("0.0", java.text.DecimalFormatSymbols.getInstance(locale)).format(this) + " Mbps"

fun Long.asClockTime(locale: Locale = Locale.getDefault()): String {
    // Non-positive timestamps show "--:--" instead of the epoch date. Other values are read as
    // epoch milliseconds and formatted in the default time zone.
    if (this <= 0) return "--:--"
    return SimpleDateFormat("MM-dd HH:mm", locale).format(Date(this))
}

/**
 * Any language other than the four listed falls back to the English string.
 */
private fun localized(locale: Locale, en: String, ar: String, zh: String, fa: String, tr: String): String =
    when (localeToAppLanguage(locale)) {
        AppLanguage.ARABIC -> ar
        AppLanguage.SIMPLIFIED_CHINESE -> zh
        AppLanguage.PERSIAN -> fa
        AppLanguage.TURKISH -> tr
        else -> en
    }

fun VpnConnectionState.asLabel(locale: Locale = Locale.getDefault()): String =
    when (this) {
        VpnConnectionState.Disconnected -> localized(locale, "Disconnected", "غير متصل", "未连接", "قطع شده", "Bağlantı Yok")
        VpnConnectionState.Disconnecting -> localized(locale, "Disconnecting", "جارٍ قطع الاتصال", "正在断开", "در حال قطع", "Bağlantı Kesiliyor")
        is VpnConnectionState.FetchingConfig -> localized(locale, "Fetching Config", "جارٍ جلب الإعدادات", "获取配置中", "در حال دریافت تنظیمات", "Yapılandırma Alınıyor")
        is VpnConnectionState.Provisioning -> localized(locale, "Provisioning", "جارٍ التجهيز", "配置中", "در حال آماده‌سازی", "Hazırlanıyor")
        is VpnConnectionState.BuildingTunnel -> localized(locale, "Building Tunnel", "جارٍ إنشاء النفق", "构建隧道中", "در حال ساخت تونل", "Tünel Oluşturuluyor")
        is VpnConnectionState.Connecting -> localized(locale, "Connecting", "جارٍ الاتصال", "连接中", "در حال اتصال", "Bağlanıyor")
        is VpnConnectionState.Connected -> localized(locale, "Connected", "متصل", "已连接", "متصل", "Bağlı")
        is VpnConnectionState.Reconnecting -> when (localeToAppLanguage(locale)) {
            // Reconnecting labels include the state's attempt number, so each language builds its
            // string here instead of passing fixed text to localized.
            AppLanguage.ARABIC -> "إعادة الاتصال #$attempt"
            AppLanguage.SIMPLIFIED_CHINESE -> "重连 #$attempt"
            AppLanguage.PERSIAN -> "اتصال مجدد #$attempt"
            AppLanguage.TURKISH -> "Yeniden Bağlanıyor #$attempt"
            else -> "Reconnecting #$attempt"
        }
        is VpnConnectionState.Failed -> localized(locale, "Failed", "فشل", "失败", "ناموفق", "Başarısız")
    }
