/*
 * A no-argument action whose behaviour depends on which constructor built it. The first form takes
 * a scope, a flag state, the app container and an activity launcher, and launches a notification
 * permission request. The second form takes four boolean states and passes them to the checkout
 * login start. Fields that the chosen form does not use stay null, and invoke uses kind to read
 * only the fields that were set.
 */
package app.session2

import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.main.startCheckoutLogin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PermissionRequestAction : Function0<Unit> {

    /**
     * 0 selects the permission branch and 1 the login branch; any other value would also fall into
     * the login branch.
     */
    private val kind: Int
    private val scope: CoroutineScope?
    private val permissionGranted: MutableState<Boolean>?
    private val notificationRequester: AppContainer?
    private val messageHost: ManagedActivityResultLauncher<*, *>?
    private val handler: MutableState<Boolean>?
    private val editor: MutableState<Boolean>?
    private val accountChoiceState: MutableState<Boolean>?
    private val errorMessage: MutableState<Boolean>?

    constructor(
        scope: CoroutineScope,
        permissionGranted: MutableState<Boolean>,
        appContainer: AppContainer,
        messageHost: ManagedActivityResultLauncher<*, *>
    ) {
        this.kind = 0
        this.scope = scope
        this.permissionGranted = permissionGranted
        this.notificationRequester = appContainer
        this.messageHost = messageHost
        this.handler = null
        this.editor = null
        this.accountChoiceState = null
        this.errorMessage = null
    }

    constructor(
        handler: MutableState<Boolean>,
        editor: MutableState<Boolean>,
        accountChoiceState: MutableState<Boolean>,
        errorMessage: MutableState<Boolean>
    ) {
        this.kind = 1
        this.handler = handler
        this.editor = editor
        this.accountChoiceState = accountChoiceState
        this.errorMessage = errorMessage
        this.scope = null
        this.permissionGranted = null
        this.notificationRequester = null
        this.messageHost = null
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                // Asks only once, and only where the runtime notification permission exists (API 33+).
                if (!permissionGranted!!.value && Build.VERSION.SDK_INT >= 33) {
                    // Setting permissionGranted before the launch makes later invocations skip the
                    // request.
                    permissionGranted.value = true
                    scope!!.launch(block = NotificationPermissionRequester(notificationRequester!!, messageHost!!))
                }
            }
            else -> {
                // The four states are passed on unchanged, and startCheckoutLogin alone decides
                // how they are used.
                startCheckoutLogin(
                    handler!!,
                    editor!!,
                    accountChoiceState!!,
                    errorMessage!!
                )
            }
        }
    }
}
