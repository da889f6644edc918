/*
 * Derives the app's push authorization from system notification state and a stored flag recording
 * that the permission was asked for. currentAuthorizationStatus reads the app-level notification
 * switch and, on Android 13 and later, the POST_NOTIFICATIONS grant. shouldRequestPermission
 * builds on that status. markPermissionRequested sets the flag that later turns NOT_DETERMINED
 * into DENIED.
 */
package com.elteto.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.elteto.core.model.PushAuthorizationStatus
import com.elteto.core.storage.AppPreferencesStore
import kotlinx.coroutines.flow.first

class DefaultNotificationPermissionStateManager(
    context: Context,
    private val appPreferencesStore: AppPreferencesStore,
) : NotificationPermissionStateManager {
    private val appContext = context.applicationContext

    override suspend fun currentAuthorizationStatus(): PushAuthorizationStatus {
        val notificationsEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled()
        // Below Android 13 there is no runtime notification permission, so the switch alone
        // decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return if (notificationsEnabled) {
                PushAuthorizationStatus.AUTHORIZED
            } else {
                PushAuthorizationStatus.DENIED
            }
        }

        val permissionGranted = ContextCompat.checkSelfPermission(
            appContext,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
        if (permissionGranted && notificationsEnabled) {
            return PushAuthorizationStatus.AUTHORIZED
        }

        // Not authorized here. A permission that is granted but has notifications switched off and
        // was never requested still yields NOT_DETERMINED.
        return if (appPreferencesStore.pushPermissionRequested.first()) {
            PushAuthorizationStatus.DENIED
        } else {
            PushAuthorizationStatus.NOT_DETERMINED
        }
    }

    override suspend fun shouldRequestPermission(): Boolean {
        // Below Android 13 there is nothing to request, so this returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        return currentAuthorizationStatus() == PushAuthorizationStatus.NOT_DETERMINED
    }

    override suspend fun markPermissionRequested() {
        appPreferencesStore.setPushPermissionRequested(true)
    }
}
