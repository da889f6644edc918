/*
 * Produces the localized notification text: the state line and the disconnect button label. Both
 * reduce the app's language setting to one of five codes, falling back to the system locale, and
 * pick hard-coded strings for that code. The state line adds the server name, localized by
 * localizedServerName, after a middle dot. The system locale defaults to Locale.getDefault() but
 * can be passed explicitly.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.localizedServerName
import java.util.Locale

object VpnNotificationContent {
    fun disconnectAction(
        appLanguage: String?,
        systemLocale: Locale = Locale.getDefault(),
    ): String =
        when (resolveLanguage(appLanguage, systemLocale)) {
            "ar" -> "قطع الاتصال"
            "fa" -> "قطع اتصال"
            "zh-Hans" -> "断开连接"
            "tr" -> "Bağlantıyı kes"
            else -> "Disconnect"
        }

    fun stateLine(
        phase: VpnNotificationPhase,
        serverName: String?,
        serverNameI18n: Map<String, String>?,
        appLanguage: String?,
        systemLocale: Locale = Locale.getDefault(),
    ): String {
        val language = resolveLanguage(appLanguage, systemLocale)
        val state = label(phase, language)
        // A null or blank server name gives no suffix; any other name is localized for the
        // resolved language.
        val server = serverName?.takeIf { it.isNotBlank() }?.let {
            localizedServerName(it, serverNameI18n, language)
        }
        // For example, CONNECTED with a localized name N gives "Connected · N" in English, and
        // with no server just "Connected".
        return if (server == null) state else "$state · $server"
    }

    fun resolveLanguage(
        appLanguage: String?,
        systemLocale: Locale,
    ): String {
        // Null, blank or "system" defers to the system locale's language tag. Lowercasing with
        // Locale.US keeps Turkish casing rules, such as the dotted I, from changing the tag.
        val requested =
            if (appLanguage.isNullOrBlank() || appLanguage == "system") {
                systemLocale.toLanguageTag()
            } else {
                appLanguage
            }.lowercase(Locale.US)
        // Matching is by prefix, so "fa-IR" maps to fa and both "zh-CN" and "zh-Hant-TW" map to
        // zh-Hans. Anything unmatched, such as "de-DE", falls back to en.
        return when {
            requested.startsWith("ar") -> "ar"
            requested.startsWith("fa") -> "fa"
            requested.startsWith("zh") -> "zh-Hans"
            requested.startsWith("tr") -> "tr"
            else -> "en"
        }
    }

    /**
     * Each table is an exhaustive when over the phases, so adding a phase fails compilation until
     * every language has a label. Any language code other than the four listed gets English.
     */
    private fun label(
        phase: VpnNotificationPhase,
        language: String,
    ): String {
        val english =
            when (phase) {
                VpnNotificationPhase.CONNECTING -> "Connecting"
                VpnNotificationPhase.CONNECTED -> "Connected"
                VpnNotificationPhase.RECONNECTING -> "Reconnecting"
                VpnNotificationPhase.DISCONNECTING -> "Disconnecting"
                VpnNotificationPhase.DISCONNECTED -> "Disconnected"
            }
        val arabic =
            when (phase) {
                VpnNotificationPhase.CONNECTING -> "جارٍ الاتصال"
                VpnNotificationPhase.CONNECTED -> "متصل"
                VpnNotificationPhase.RECONNECTING -> "إعادة الاتصال"
                VpnNotificationPhase.DISCONNECTING -> "جارٍ قطع الاتصال"
                VpnNotificationPhase.DISCONNECTED -> "غير متصل"
            }
        val chinese =
            when (phase) {
                VpnNotificationPhase.CONNECTING -> "连接中"
                VpnNotificationPhase.CONNECTED -> "已连接"
                VpnNotificationPhase.RECONNECTING -> "正在重连"
                VpnNotificationPhase.DISCONNECTING -> "正在断开"
                VpnNotificationPhase.DISCONNECTED -> "未连接"
            }
        val persian =
            when (phase) {
                VpnNotificationPhase.CONNECTING -> "در حال اتصال"
                VpnNotificationPhase.CONNECTED -> "متصل"
                VpnNotificationPhase.RECONNECTING -> "اتصال مجدد"
                VpnNotificationPhase.DISCONNECTING -> "در حال قطع اتصال"
                VpnNotificationPhase.DISCONNECTED -> "قطع شده"
            }
        val turkish =
            when (phase) {
                VpnNotificationPhase.CONNECTING -> "Bağlanıyor"
                VpnNotificationPhase.CONNECTED -> "Bağlı"
                VpnNotificationPhase.RECONNECTING -> "Yeniden Bağlanıyor"
                VpnNotificationPhase.DISCONNECTING -> "Bağlantı kesiliyor"
                VpnNotificationPhase.DISCONNECTED -> "Bağlantı Yok"
            }
        return when (language) {
            "ar" -> arabic
            "fa" -> persian
            "zh-Hans" -> chinese
            "tr" -> turkish
            else -> english
        }
    }
}
