/*
 * Builds and posts the ongoing notification a VPN service shows while it runs. Each build creates
 * the low-importance channel, wraps the app's launch intent and the service's disconnect intent in
 * immutable pending intents, and takes its text from VpnNotificationContent in the language
 * AppLanguageMirror reports at that moment. update posts the result under one fixed id, so each
 * call replaces the previous notification instead of adding another.
 */
package com.elteto.core.vpn.runtime.singbox

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import androidx.core.app.NotificationCompat
import com.elteto.core.storage.AppLanguageMirror

class VpnForegroundNotifier(
    private val service: Service,
) {
    private val notificationManager =
        service.getSystemService(NotificationManager::class.java)
    private val appLanguage = AppLanguageMirror(service)

    fun build(
        serverName: String?,
        phase: VpnNotificationPhase,
        serverNameI18n: Map<String, String>? = null,
    ): Notification {
        // Creating a channel whose id already exists does not duplicate it, so this can run on
        // every build and guarantees the channel exists before the builder uses CHANNEL_ID.
        ensureChannel()
        val launchIntent = service.packageManager.getLaunchIntentForPackage(service.packageName)
        // Request codes 1 and 2 keep this and the disconnect intent apart, and FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing matching intent on each rebuild.
        val contentIntent =
            PendingIntent.getActivity(
                service,
                1,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        val disconnectIntent =
            PendingIntent.getService(
                service,
                2,
                EltetoVpnService.disconnectIntent(service, true),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setContentTitle("Pekpik VPN")
            .setContentText(
                VpnNotificationContent.stateLine(
                    phase = phase,
                    serverName = serverName,
                    serverNameI18n = serverNameI18n,
                    appLanguage = appLanguage.read(),
                ),
            )
            .setContentIntent(contentIntent)
            .addAction(
                0,
                VpnNotificationContent.disconnectAction(appLanguage.read()),
                disconnectIntent,
            )
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_stat_pik)
            .build()
    }

    fun update(
        serverName: String?,
        phase: VpnNotificationPhase,
        serverNameI18n: Map<String, String>? = null,
    ) {
        // If the system returned no NotificationManager, the notification is still built but never
        // posted.
        notificationManager?.notify(NOTIFICATION_ID, build(serverName, phase, serverNameI18n))
    }

    private fun ensureChannel() {
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                "Pekpik VPN",
                NotificationManager.IMPORTANCE_LOW,
            )
        notificationManager?.createNotificationChannel(channel)
    }

    private companion object {
        const val CHANNEL_ID = "elteto_vpn"
        /**
         * Shared by every update call, so each post overwrites the last one.
         */
        const val NOTIFICATION_ID = 4001
    }
}
