/*
 * Shows a "not now" text button that closes the notification permission primer. If the primer was
 * opened by a request to see notifications, the button also routes to the Notifications screen and
 * clears that request flag.
 */
package com.elteto.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

@Composable
internal fun EltetoAppNotificationPrimerButton(
    showNotificationPermissionPrimer: MutableState<Boolean>,
    openNotificationsAfterPermissionFlow: MutableState<Boolean>,
    rootRoute: MutableState<RootRoute>,
) {
    TextButton(
        onClick = remember(showNotificationPermissionPrimer, openNotificationsAfterPermissionFlow) {
            {
                showNotificationPermissionPrimer.value = false
                if (openNotificationsAfterPermissionFlow.value) {
                    rootRoute.value = RootRoute.Notifications
                    // The flag is cleared after routing, so a later dismissal of the primer does
                    // not jump to Notifications again.
                    openNotificationsAfterPermissionFlow.value = false
                }
            }
        },
    ) {
        Text(text = stringResource(R.string.common_not_now))
    }
}
