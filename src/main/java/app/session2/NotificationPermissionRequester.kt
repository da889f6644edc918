/*
 * Requests the post-notifications permission on API 33 and above, and only when the awaited
 * notification preference is true.
 */
package app.session2

import activity.MessageHost
import android.Manifest
import android.annotation.SuppressLint
import android.os.Build

class NotificationPermissionRequester(
    private val owner: AppContainer,
    private val permissionLauncher: MessageHost,
) {

    /**
     * The permission constant is only reached after the SDK check below.
     */
    @SuppressLint("InlinedApi")
    suspend fun run() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }
        val notificationsEnabled = owner.preferencesHolder.awaitNotificationPreference()
        if (notificationsEnabled) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
