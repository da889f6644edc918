/*
 * Provides the confirm button, title and explanation for the dialog that asks about notification
 * permission. Confirming always hides the primer first. On Android 13 and later it then launches
 * the system permission request. On older versions, where no runtime request is made, it switches
 * the root route to Notifications, but only if the caller set the pending flag, and it then clears
 * that flag. All three MutableStates are owned by the caller, and this code only writes to them.
 */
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

/**
 * The launcher receives the permission result as a Boolean and handles it outside this button.
 */
@Composable
internal fun NotificationPermissionPrimerConfirm(
    showNotificationPermissionPrimerState: MutableState<Boolean>,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    openNotificationsAfterPermissionFlowState: MutableState<Boolean>,
    rootRouteState: MutableState<RootRoute>,
) {
    // The primer is hidden before anything else, so it does not remain visible behind the system
    // permission dialog.
    TextButton(
        onClick = {
            showNotificationPermissionPrimerState.value = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 (TIRAMISU), posting notifications needs the runtime permission,
                // so the launcher asks for it.
                requestPostNotificationsPermission(notificationPermissionLauncher)
            } else if (openNotificationsAfterPermissionFlowState.value) {
                // Below Android 13 no permission request takes place, so the pending wish to open
                // Notifications is honoured right away.
                rootRouteState.value = RootRoute.Notifications
                // Cleared so a later permission flow does not open Notifications unasked.
                openNotificationsAfterPermissionFlowState.value = false
            }
        },
        modifier = Modifier
            .enableUiAutomationTags()
            .testTag("elteto.notification.permission.enable"),
    ) {
        // The button label comes from a string resource, while the title and text are chosen with
        // localizedString.
        Text(stringResource(R.string.account_pause_sheet_keep))
    }
}

@Composable
internal fun NotificationPermissionPrimerTitle() {
    // The same title is given in five languages, and localizedString picks one of them.
    Text(
        localizedString(
            "Enable Notifications?",
            "\u062a\u0641\u0639\u064a\u0644 \u0627\u0644\u0625\u0634\u0639\u0627\u0631\u0627\u062a\u061f",
            "\u542f\u7528\u901a\u77e5\uff1f",
            "\u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627 \u0641\u0639\u0627\u0644 \u0634\u0648\u062f\u061f",
            "Bildirimler etkinle\u015ftirilsin mi?",
        ),
    )
}

/**
 * Tells the user that system notifications are optional and they can continue without them.
 */
@Composable
internal fun NotificationPermissionPrimerText() {
    Text(
        localizedString(
            "Pekpik can send connection updates and message-center alerts, but Android system notifications are optional. You can continue without enabling them.",
            "\u064a\u0645\u0643\u0646 \u0644\u0640 Pekpik \u0625\u0631\u0633\u0627\u0644 \u062a\u062d\u062f\u064a\u062b\u0627\u062a \u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u0648\u062a\u0646\u0628\u064a\u0647\u0627\u062a \u0645\u0631\u0643\u0632 \u0627\u0644\u0631\u0633\u0627\u0626\u0644\u060c \u0644\u0643\u0646 \u0625\u0634\u0639\u0627\u0631\u0627\u062a Android \u0627\u0644\u0646\u0638\u0627\u0645\u064a\u0629 \u0627\u062e\u062a\u064a\u0627\u0631\u064a\u0629. \u064a\u0645\u0643\u0646\u0643 \u0627\u0644\u0645\u062a\u0627\u0628\u0639\u0629 \u0628\u062f\u0648\u0646 \u062a\u0641\u0639\u064a\u0644\u0647\u0627.",
            "Pekpik \u53ef\u4ee5\u53d1\u9001\u8fde\u63a5\u66f4\u65b0\u548c\u6d88\u606f\u4e2d\u5fc3\u63d0\u9192\uff0c\u4f46 Android \u7cfb\u7edf\u901a\u77e5\u662f\u53ef\u9009\u7684\u3002\u4f60\u53ef\u4ee5\u4e0d\u542f\u7528\u5b83\u4eec\u7ee7\u7eed\u4f7f\u7528\u3002",
            "Pekpik \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u062f \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u062a\u0635\u0627\u0644 \u0648 \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u0645\u0631\u06a9\u0632 \u067e\u06cc\u0627\u0645 \u0631\u0627 \u0628\u0641\u0631\u0633\u062a\u062f\u060c \u0627\u0645\u0627 \u0627\u0639\u0644\u0627\u0646\u200c\u0647\u0627\u06cc \u0633\u06cc\u0633\u062a\u0645\u06cc Android \u0627\u062e\u062a\u06cc\u0627\u0631\u06cc \u0647\u0633\u062a\u0646\u062f. \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u062f\u0648\u0646 \u0641\u0639\u0627\u0644\u200c\u0633\u0627\u0632\u06cc \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f.",
            "Pekpik ba\u011flant\u0131 g\u00fcncellemeleri ve bildirim merkezi uyar\u0131lar\u0131 g\u00f6nderebilir, ancak Android sistem bildirimleri iste\u011fe ba\u011fl\u0131d\u0131r. Etkinle\u015ftirmeden devam edebilirsiniz.",
        ),
    )
}
