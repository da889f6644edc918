package com.elteto.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.util.Locale

internal class AndroidDirectTrafficWarningNotifier(
    context: Context,
    private val permissionStateManager: NotificationPermissionStateManager,
) : DirectTrafficWarningNotifier {
    private val appContext = context.applicationContext

    /**
     * Returns true only when the notification was actually posted.
     */
    override suspend fun showIfAuthorized(entrySource: DirectConversionEntrySource): Boolean {
        if (!shouldPostDirectTrafficWarning(
                entrySource,
                permissionStateManager.currentAuthorizationStatus(),
            )
        ) {
            return false
        }
        val manager = NotificationManagerCompat.from(appContext)
        // Checks run cheapest first, and any failure returns false without posting.
        if (!manager.areNotificationsEnabled()) return false
        // From API 33, posting also needs the runtime POST_NOTIFICATIONS grant.
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        // Creating a channel whose id already exists does not add a second channel, so this runs
        // on every post.
        ensureChannel()
        // Any zh locale gets Chinese text; every other language gets English.
        val isChinese = Locale.getDefault().language.equals("zh", ignoreCase = true)
        val intent = Intent(appContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code and notification id are both 22690, so reposting replaces the earlier
        // alert. FLAG_UPDATE_CURRENT refreshes the existing PendingIntent instead of making
        // another.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            22690,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(appContext, "elteto_traffic_alerts")
            .setSmallIcon(R.drawable.ic_stat_pik)
            .setContentTitle(if (isChinese) "\u514d\u8d39\u6d41\u91cf\u5373\u5c06\u7528\u5b8c" else "Free traffic is nearly used")
            .setContentText(
                if (isChinese) {
                    "\u5df2\u4f7f\u7528 90%\uff0c\u53ef\u5728\u8fde\u63a5\u4e2d\u65ad\u524d\u67e5\u770b\u9ad8\u7ea7\u5957\u9910\u3002"
                } else {
                    "90% used. View Premium before your connection is interrupted."
                },
            )
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Permission can be revoked between the check and notify, which then throws
        // SecurityException.
        return try {
            manager.notify(22690, notification)
            true
        } catch (e: SecurityException) {
            false
        }
    }

    private fun ensureChannel() {
        val notificationManager = appContext.getSystemService(NotificationManager::class.java) ?: return
        notificationManager.createNotificationChannel(
            NotificationChannel(
                "elteto_traffic_alerts",
                "Traffic alerts",
                NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )
    }
}
