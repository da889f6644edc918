/*
 * Runs one online sync pass. When the network is not ONLINE it marks the controller offline and
 * reports a non-reconnecting failure. Otherwise it can fetch an id for a logged-out session, then
 * passes an update check and a server check to loadConfigThenServers. The two share BooleanRef
 * flags, which OnlineCheckTask reads and this pass reads afterwards to stop early. It then
 * relaunches the geo warmup and either reports a failure with reconnect or clears the offline flag
 * and the error fields.
 */
package app.bootstrap

import androidx.lifecycle.viewModelScope
import net.alletec.Failure
import app.model.LoggedOutState
import app.update.loadConfigThenServers
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ConnectivitySyncJob(
    private val controller: BootstrapViewModel,
    private val forceSync: Boolean,
) {
    suspend fun run() {
        val deps = controller.dependencies
        try {
            val value = deps.networkState.value
            if (value != ConnectivityStatus.ONLINE) {
                controller.isOffline = true
                controller.handleFailure(BootstrapStateException(value), shouldReconnect = false)
                return
            }

            val guestFlag = Ref.BooleanRef()
            if (forceSync) {
                if (deps.sessionRepository.sessionState.value == LoggedOutState) {
                    val fetched = deps.authRepository.fetchId(
                        deps.deviceIdProvider.getDeviceId(),
                        deps.appInfo.versionName,
                    ) as Boolean
                    // The guest flag is set only when fetchId returned false and the session is
                    // still LoggedOutState afterwards; for example, fetched=false with the session
                    // still logged out gives true.
                    guestFlag.element = !fetched && deps.sessionRepository.sessionState.value == LoggedOutState
                }
            }

            val updateRequired = Ref.BooleanRef()
            val result = loadConfigThenServers(
                { UpdateRequiredCheck(controller, updateRequired).check() },
                { OnlineCheckTask(updateRequired, guestFlag, controller).run() },
            )

            coroutineContext.ensureActive()
            if (updateRequired.element) {
                controller.stateFlow.value = controller.stateFlow.value.copy(isLoading = false)
                return
            }

            // The previous monitorJob is cancelled before its replacement is stored, so the warmup
            // launched here does not pile up across passes.
            controller.monitorJob?.cancel(null)
            controller.monitorJob = controller.viewModelScope.launch {
                GeoWarmupAction(controller).run()
            }

            // A config failure takes precedence over a server failure.
            val failure = result.appConfigFailure ?: (result.serverResult as? Failure)?.throwable
            if (failure != null) {
                controller.handleFailure(failure, shouldReconnect = true)
                return
            }

            controller.lastState = null
            controller.isOffline = false
            controller.stateFlow.value = controller.stateFlow.value.copy(
                isLoading = false,
                errorTitle = null,
                errorMessage = null,
                errorDetails = null,
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so the generic handler below never reports it as a failure.
            throw error
        } catch (error: Exception) {
            // If the scope was cancelled while the error surfaced, this throws instead of
            // reporting the error.
            coroutineContext.ensureActive()
            controller.handleFailure(error, shouldReconnect = true)
        }
    }
}
