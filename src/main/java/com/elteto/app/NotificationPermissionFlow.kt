/*
 * Records that notification permission was requested, tells push registration the result arrived,
 * then opens Notifications if that was pending.
 */
package com.elteto.app

import androidx.compose.runtime.MutableState

internal class NotificationPermissionFlow(
    private val container: AppContainer,
    private val openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    private val rootRoute: MutableState<RootRoute>,
) {
    suspend fun run() {
        container.notificationPermissionStateManager.markPermissionRequested()
        container.pushRegistrationSyncService.onPermissionResult()
        // The flag is one-shot: it is cleared after navigating, so a later run stays put.
        if (openNotificationsAfterPermissionFlow.value) {
            rootRoute.value = RootRoute.Notifications
            openNotificationsAfterPermissionFlow.value = false
        }
    }

}
