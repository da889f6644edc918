/*
 * Runs one of nine actions picked by caseIndex, as a no-argument function that callers hold and
 * invoke later. invoke casts the four untyped fields to the view models, value holders and stores
 * the chosen branch needs, so a caseIndex paired with the wrong arguments fails with
 * ClassCastException only when invoked. Branch 7 returns a value; every other branch returns Unit.
 */
package app.session2

import android.os.Build
import androidx.lifecycle.viewModelScope
import app.model.BoostFallbackEvent
import app.model.ManagedDevice
import app.servers.ServerFilter
import app.servers.ServerListUiState
import app.servers.ServerListViewModel
import app.storage.BoostFileStore
import app.storage.DeleteOnCloseFile
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.launch

/**
 * The secondary constructors take state in different positions: (owner, primary, state,
 * secondary), (owner, primary, secondary, state) and (owner, state, primary, secondary). The
 * overload a caller resolves to decides which field receives each argument.
 */
class ActionRunner4 private constructor(
    val caseIndex: Int,
    val owner: Any?,
    val primary: Any?,
    val secondary: Any?,
    val state: Any?
) : () -> Any? {

    constructor(owner: AccountOwner, primary: Any?, state: u0.V_2<*>, secondary: u0.V_2<*>, caseIndex: Int) :
        this(caseIndex, owner, primary, secondary, state)

    constructor(owner: Any?, primary: Any?, secondary: Any?, state: Any?, caseIndex: Int) :
        this(caseIndex, owner, primary, secondary, state)

    constructor(owner: Any?, state: u0.V_2<*>, primary: u0.V_2<*>, secondary: u0.V_2<*>, caseIndex: Int) :
        this(caseIndex, owner, primary, secondary, state)

    override fun invoke(): Any? {
        when (caseIndex) {
            0 -> {
                (owner as AccountOwner).startReconnect()
                (primary as ReferralViewModel).refresh()
                // The second referral view model refreshes only while state holds true; the
                // reconnect and the first refresh always run.
                if ((state as u0.V_2<Boolean>).value) {
                    (secondary as ReferralViewModel2).refresh()
                }
            }
            1 -> {
                val errorCode = (state as u0.V_2<AccountUiState>).value.directCheckout.errorCode
                val value = (secondary as u0.V_2<DirectPurchaseUiState>).value
                // Checkout is held back only when the code is PLANS_UNAVAILABLE, the stage is IDLE
                // and no notice is set, and the connection manager is then disabled.
                // PLANS_UNAVAILABLE with a non-null notice still resumes checkout.
                if (errorCode == CheckoutErrorCode.PLANS_UNAVAILABLE) {
                    val stage = value.stage
                    if (stage == AuthStatus.IDLE && value.notice == null) {
                        (owner as AccountOwner).connectionManager.setEnabled(false)
                        return Unit
                    }
                }
                (primary as CheckoutViewModel).resumeCheckout()
            }
            2 -> {
                val codeValidator = AccountComposables.slugPattern
                (state as u0.V_2<String?>).value = null
                val managedDevice = primary as ManagedDevice
                // The cast throws when the entered text is null, and by then state has already
                // been cleared.
                val value = (secondary as u0.V_2<String?>).value as String
                val viewModel = owner as AccountOwner
                val deviceId = managedDevice.deviceId
                val session = viewModel.accountRepository.session()
                viewModel.viewModelScope.launch(block = ApplyCouponCoroutine(viewModel, session, value, deviceId, null))
            }
            3 -> {
                val ordinal = (owner as ConnectAction).ordinal
                val controller = (primary as RewardedAdWatcher).b
                // Ordinal 4 does nothing and any ordinal past 4 throws. Ordinal 1 sets the flag
                // before calling the callback, so the callback already sees true.
                when (ordinal) {
                    0 -> controller.cancelByUser()
                    1 -> {
                        (state as u0.V_2<Boolean>).value = true
                        (secondary as () -> Unit).invoke()
                    }
                    2 -> controller.restart(true)
                    3 -> controller.connectManual(false, true)
                    4 -> {}
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            4 -> {
                val isRetryCode = (owner as NetworkFailureNotice).code == "O2"
                val controller = (primary as RewardedAdWatcher).b
                // A non-matching code with automatic mode off and a non-null secondary connects
                // manually. Automatic mode on, or a null secondary, restarts instead.
                if (isRetryCode) {
                    controller.scheduleRefresh("retry", true)
                } else if (!(state as u0.V_2<ConnectUiState>).value.automaticConnectionMode && secondary != null) {
                    controller.connectManual(false, true)
                } else {
                    controller.restart(true)
                }
            }
            5 -> {
                val container = owner as AppContainer
                val handler = ServerSelectHandler(
                    container,
                    state as u0.V_2<*>,
                    primary as u0.V_2<*>,
                    secondary as u0.V_2<*>,
                    2
                )
                container.profileRepository.update(handler)
            }
            6 -> {
                val off = false
                (state as u0.V_2<Boolean>).value = off
                // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that the flag
                // is consumed once: the request is posted and the flag reset, so a repeat invoke
                // does nothing until the flag is set again.
                if (Build.VERSION.SDK_INT >= 33) {
                    (owner as f.h_2).a("android.permission.POST_NOTIFICATIONS")
                } else {
                    val flag = primary as u0.V_2<Boolean>
                    if (flag.value) {
                        (secondary as u0.V_2<Any?>).value = NotificationSettingsRequest
                        flag.value = off
                    }
                }
            }
            7 -> {
                var result: BoostFallbackEvent? = null
                val store = owner as BoostFileStore
                val stored = store.readJsonFile(store.fallbackEventFile, BoostFallbackEvent.serializer())
                // The temp file replaces the target only when the stored event matches primary by
                // matchesIgnoringFields. A null read or a mismatch returns null and leaves both
                // files untouched.
                if (stored != null && BoostFileStore.matchesIgnoringFields(stored, primary as BoostFallbackEvent)) {
                    val file = secondary as DeleteOnCloseFile
                    // Files.move throws if the move cannot be done atomically, and that exception
                    // propagates out of invoke.
                    Files.move(file.tempFile.toPath(), file.target.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
                    result = state as BoostFallbackEvent
                }
                return result
            }
            else -> {
                (state as u0.V_2<Any?>).value = null
                // Any caseIndex above 7 or below 0 lands here. Under the ALL filter the counter
                // rises by one, for example from 3 to 4; under any other filter the view model
                // switches to FREE and the counter stays as it is.
                if ((primary as u0.V_2<ServerListUiState>).value.activeFilter == ServerFilter.ALL) {
                    val counter = secondary as u0.V_2<Int>
                    counter.value = counter.value + 1
                } else {
                    (owner as ServerListViewModel).setActiveFilter(ServerFilter.FREE)
                }
            }
        }
        return Unit
    }
}
