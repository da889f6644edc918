/*
 * Builds the ongoing notification for the VPN service, showing the connection phase in the user's
 * language with the route name appended when one is given, plus tap-to-open and disconnect
 * actions. Each call registers the low-importance channel again and resolves the language from the
 * saved setting and the default locale. That language picks a label by index from a five-entry
 * list for the phase. An unlisted language falls back to the English entry.
 */
package app.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import androidx.core.app.NotificationCompat
import app.i18n.LanguageResolver
import app.model.RouteHelper
import app.settings.LanguageSettings
import app.vpn.control.VpnIntents
import java.util.Locale

class VpnNotificationFactory(private val service: Service) {
    private val notificationManager = service.getSystemService(NotificationManager::class.java)
    private val languageSettings = LanguageSettings(service)

    fun buildNotification(routeTitle: String?, phase: ConnectionPhase, titleOverrides: Map<String, String>?): Notification {
        // Registering an existing channel id again only updates its name, so doing this on every
        // build keeps the channel present; a null manager skips registration.
        NotificationChannel("elteto_vpn", "Pekpik VPN", NotificationManager.IMPORTANCE_LOW).also { notificationManager?.createNotificationChannel(it) }
        // Request codes 1 and 2 keep the open and disconnect PendingIntents apart, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same code.
        val openIntent = PendingIntent.getActivity(service, 1, service.packageManager.getLaunchIntentForPackage(service.packageName), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // The disconnect intent also asks the service to stop itself.
        val disconnectIntent = PendingIntent.getService(service, 2, VpnIntents.buildDisconnectIntent(service, stopService = true), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = NotificationCompat.Builder(service, "elteto_vpn").apply {
            setContentTitle("Pekpik VPN")
            val language = LanguageResolver.resolve(languageSettings.currentLanguage(), Locale.getDefault())
            // Labels in order: English, Arabic, Simplified Chinese, Persian, Turkish
            val statusLabels = when (phase) {
                ConnectionPhase.CONNECTING -> listOf(
                    "Connecting",
                    "\u062c\u0627\u0631\u064d \u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                    "\u8fde\u63a5\u4e2d",
                    "\u062f\u0631 \u062d\u0627\u0644 \u0627\u062a\u0635\u0627\u0644",
                    "Ba\u011flan\u0131yor"
                )
                ConnectionPhase.CONNECTED -> listOf(
                    "Connected",
                    "\u0645\u062a\u0635\u0644",
                    "\u5df2\u8fde\u63a5",
                    "\u0645\u062a\u0635\u0644",
                    "Ba\u011fl\u0131"
                )
                ConnectionPhase.RECONNECTING -> listOf(
                    "Reconnecting",
                    "\u0625\u0639\u0627\u062f\u0629 \u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                    "\u6b63\u5728\u91cd\u8fde",
                    "\u0627\u062a\u0635\u0627\u0644 \u0645\u062c\u062f\u062f",
                    "Yeniden Ba\u011flan\u0131yor"
                )
                ConnectionPhase.DISCONNECTING -> listOf(
                    "Disconnecting",
                    "\u062c\u0627\u0631\u064d \u0642\u0637\u0639 \u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                    "\u6b63\u5728\u65ad\u5f00",
                    "\u062f\u0631 \u062d\u0627\u0644 \u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644",
                    "Ba\u011flant\u0131 kesiliyor"
                )
                ConnectionPhase.DISCONNECTED -> listOf(
                    "Disconnected",
                    "\u063a\u064a\u0631 \u0645\u062a\u0635\u0644",
                    "\u672a\u8fde\u63a5",
                    "\u0642\u0637\u0639 \u0634\u062f\u0647",
                    "Ba\u011flant\u0131 Yok"
                )
            }
            // Indexes must follow the label order above: "fa" picks index 3, the fourth entry, and
            // any other code, including unlisted languages, gets index 0.
            val statusLabel = when (language) {
                "ar" -> statusLabels[1]
                "zh-Hans" -> statusLabels[2]
                "fa" -> statusLabels[3]
                "tr" -> statusLabels[4]
                else -> statusLabels[0]
            }
            // A null or blank title leaves the text as the status alone; with English and a title
            // that resolves to "Route A", the text is "Connected · Route A".
            val routeDisplay = routeTitle?.takeIf { it.isNotBlank() }?.let { RouteHelper.resolveLocalizedValue(it, language, titleOverrides) }
            setContentText(routeDisplay?.let { "$statusLabel · $it" } ?: statusLabel)
            setContentIntent(openIntent)
            // This resolves the language again from the same inputs, so it matches the status
            // label unless the setting changes between the two calls.
            val disconnectLabel = when (LanguageResolver.resolve(languageSettings.currentLanguage(), Locale.getDefault())) {
                "tr" -> "Ba\u011flant\u0131y\u0131 kes"
                "fa" -> "\u0642\u0637\u0639 \u0627\u062a\u0635\u0627\u0644"
                "ar" -> "\u0642\u0637\u0639 \u0627\u0644\u0627\u062a\u0635\u0627\u0644"
                "zh-Hans" -> "\u65ad\u5f00\u8fde\u63a5"
                else -> "Disconnect"
            }
            // Icon id 0 adds the action with no icon.
            addAction(0, disconnectLabel, disconnectIntent)
            // An ongoing notification cannot be swiped away by the user.
            setOngoing(true)
            setSmallIcon(R.drawable.ic_solar_shield_check_linear)
        }
        return builder.build()
    }
}
