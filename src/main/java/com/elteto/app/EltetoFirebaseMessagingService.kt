/*
 * Turns incoming push messages into notifications that open MainActivity, and forwards refreshed
 * push tokens for registration. onMessageReceived parses the data map into an optional route and
 * encodes any route as a view URI on the launch intent. It then wraps that intent in a
 * PendingIntent keyed by a per-message id and posts the notification on the elteto_messages
 * channel. canShowNotifications gates this twice, once before any work and once right before
 * posting. onNewToken passes the token to the application's container on a background coroutine.
 */
package com.elteto.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class EltetoFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val route = AppExternalRouteParser.parseFcmData(message.data)
        val isReactivationRoute = route is AppExternalRoute.GrowthReactivation
        if (!canShowNotifications()) {
            return
        }
        val intent =
            Intent(this, MainActivity::class.java).apply {
                // With SINGLE_TOP added, an existing MainActivity is brought forward and receives
                // the intent instead of a new instance being stacked.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                if (route != null) {
                    action = Intent.ACTION_VIEW
                    // Each route type gets its own URI: a referral code becomes a path segment
                    // after r on an https link, reactivation a growth/reactivation link carrying
                    // offer_id, and checkout return a checkout/return link carrying the result's
                    // wireValue.
                    data =
                        when (route) {
                            is AppExternalRoute.ReferralCode ->
                                Uri.Builder()
                                    .scheme("https")
                                    .authority("exampleapp.example")
                                    .appendPath("r")
                                    .appendPath(route.code)
                                    .build()
                            is AppExternalRoute.GrowthReactivation ->
                                Uri.Builder()
                                    .scheme("exampleapp")
                                    .authority("growth")
                                    .appendPath("reactivation")
                                    .appendQueryParameter("offer_id", route.offerId)
                                    .build()
                            is AppExternalRoute.CheckoutReturn ->
                                Uri.Builder()
                                    .scheme("exampleapp")
                                    .authority("checkout")
                                    .appendPath("return")
                                    .appendQueryParameter("result", route.result.wireValue)
                                    .build()
                        }
                    if (isReactivationRoute) {
                        putExtra("com.elteto.android.extra.REACTIVATION_ENTRY_SOURCE", "FCM")
                    }
                }
            }
        // Messages without an id fall back to the data map's hash, so two with equal data share an
        // id and the later notification replaces the earlier one.
        val notificationId =
            message.messageId?.hashCode()
                ?: message.data.hashCode()
        // The id is also the request code, so with FLAG_UPDATE_CURRENT a matching earlier
        // PendingIntent is updated rather than duplicated.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(
                "elteto_messages",
                "Messages",
                NotificationManager.IMPORTANCE_DEFAULT,
            )
        )

        // The title falls back to the data map's title and then the app label, but the body has no
        // last fallback, so a message without one is dropped.
        val title = message.notification?.title ?: message.data["title"] ?: applicationInfo.loadLabel(packageManager).toString()
        val body = message.notification?.body ?: message.data["body"] ?: return
        val notification =
            NotificationCompat.Builder(this, "elteto_messages")
                .setSmallIcon(R.drawable.ic_stat_pik)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        // A SecurityException from notify is swallowed, so losing permission between the two
        // checks ends the call quietly.
        if (canShowNotifications()) {
            try {
                NotificationManagerCompat.from(this).notify(notificationId, notification)
            } catch (_: SecurityException) {
            }
        }
    }

    override fun onNewToken(token: String) {
        // If the application is not a EltetoApplication, the token is not registered.
        val application = application as? EltetoApplication ?: return
        // The scope is created per call and not kept, so onNewToken returns at once while
        // registration runs on the IO dispatcher.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            application.container.pushRegistrationSyncService.registerToken(token)
        }
    }

    /**
     * From Android 13 (TIRAMISU) on, the runtime POST_NOTIFICATIONS grant is also required;
     * earlier versions need only the app-level switch.
     */
    fun canShowNotifications(): Boolean =
        NotificationManagerCompat.from(this).areNotificationsEnabled() &&
            (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED
                )

}
