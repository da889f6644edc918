package com.elteto.app

import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

@Composable
private fun NotificationPermissionButton(
    showNotificationPermissionPrimer: MutableState<Boolean>,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    rootRoute: MutableState<RootRoute>,
) {
    TextButton(
        onClick = {
            showNotificationPermissionPrimer.value = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 (TIRAMISU), posting notifications needs the runtime permission,
                // so the launcher asks for it.
                notificationPermissionLauncher.requestPostNotificationsPermission()
            } else if (openNotificationsAfterPermissionFlow.value) {
                rootRoute.value = RootRoute.Notifications
                // Cleared so a later permission flow does not open Notifications unasked.
                openNotificationsAfterPermissionFlow.value = false
            }
        },
        modifier = Modifier
            .enableUiAutomationTags()
            .testTag("elteto.notification.permission.enable"),
    ) {
        Text(stringResource(R.string.account_pause_sheet_keep))
    }
}
