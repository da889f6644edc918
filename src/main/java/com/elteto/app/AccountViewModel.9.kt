package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.auth.SessionTokenProvider
import com.elteto.core.network.DeviceNetworkState
import com.elteto.core.network.DeviceNetworkUnavailableException
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.isSameAuthorityGeneration
import com.elteto.feature.bootstrap.BootstrapFailureCode
import com.elteto.feature.bootstrap.BootstrapNetworkState
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AccountViewModel(
    private val dependencies: AccountDependencies,
    private val sessionSnapshots: SessionTokenProvider,
) : ViewModel() {

    private enum class ReadOperation {
        PROFILE,
        DEVICES,
        PREFERENCES,
        TEMPLATES,
        PLANS,
    }

    private val mutableUiState = MutableStateFlow(AccountUiState())
    private var networkRevision = 0L
    private val pendingReads = mutableMapOf<ReadOperation, PendingRead>()
    private val readJobs = mutableMapOf<ReadOperation, Job>()
    private var serviceReadRetryJob: Job? = null

    private fun retryNetworkReads(automatic: Boolean) {
        if (dependencies.networkState.value != BootstrapNetworkState.ONLINE) return
        val currentSession = sessionSnapshots.currentSessionSnapshot()
        val retryOperations = pendingReads
            .filterValues { pendingRead ->
                val networkFailure = setOf(
                    BootstrapFailureCode.N1,
                    BootstrapFailureCode.N2,
                    BootstrapFailureCode.N3,
                ).contains(pendingRead.code)
                // Automatic retries only repeat the N1–N3 failures; a manual retry repeats every
                // pending read from the current session.
                pendingRead.session.isSameAuthorityGeneration(currentSession) &&
                    (!automatic || networkFailure)
            }
            .keys
            .toList()
        // Reads recorded under another authority generation are dropped, not retried.
        pendingReads.keys.toList().forEach { operation ->
            val session = pendingReads[operation]?.session
            if (session == null || !session.isSameAuthorityGeneration(currentSession)) {
                pendingReads.remove(operation)
            }
        }
        retryReadOperations(retryOperations)
    }

    private fun retryReadOperations(operations: List<ReadOperation>) {
        // Cleared before relaunching so each refresh records its own new failure.
        operations.forEach(pendingReads::remove)
        operations.forEach { operation ->
            when (operation) {
                ReadOperation.PROFILE -> refreshProfile()
                ReadOperation.DEVICES -> refreshDevices()
                ReadOperation.PREFERENCES -> refreshCommunicationPreferences()
                ReadOperation.TEMPLATES -> refreshRoutingTemplates()
                ReadOperation.PLANS -> loadDirectCheckoutPlans()
            }
        }
    }

    // Runs one protected read, replacing any earlier job for the same operation and
    // recording failures so they can be retried once the network or session allows it.
    private suspend fun runRead(
        operation: ReadOperation,
        onFailure: (String) -> Unit,
        read: suspend (() -> Unit) -> Unit,
    ) {
        val requestSession = sessionSnapshots.currentSessionSnapshot()
        val job = currentCoroutineContext()[Job]
            ?: error("Account read needs a coroutine")
        // Registers this job as the operation's current read and cancels any earlier one; the
        // identity check keeps a job from cancelling itself when it is registered again.
        readJobs.put(operation, job)?.takeIf { it !== job }?.cancel()
        val revisionAtStart = networkRevision
        try {
            job.requireCurrent(requestSession)
            // A blank token plus a logged-out hint or login-required reason means signed out, so
            // loading flags are cleared and nothing is recorded for retry.
            val missingSession = requestSession.token.isNullOrBlank() &&
                (dependencies.appPreferencesStore.loggedOutAccountEmailHint.first() != null ||
                    dependencies.appPreferencesStore.loginRequiredReason.first() != null)
            if (missingSession) {
                pendingReads.remove(operation)
                mutableUiState.update { state ->
                    state.copy(
                        isLoadingProfile = false,
                        isLoadingDevices = false,
                        directCheckout = state.directCheckout.copy(isLoadingPlans = false),
                        isLoadingPreferences = false,
                    )
                }
                return
            }
            val networkState = dependencies.networkState.value
            if (networkState != BootstrapNetworkState.ONLINE) {
                // Any non-ONLINE state other than OFFLINE is reported as LIMITED, and throwing
                // sends it through the failure path so the read is queued.
                throw DeviceNetworkUnavailableException(
                    when (networkState) {
                        BootstrapNetworkState.OFFLINE -> DeviceNetworkState.OFFLINE
                        else -> DeviceNetworkState.LIMITED
                    },
                )
            }
            // The read gets a check callback so it can abort between its own steps.
            read { job.requireCurrent(requestSession) }
            job.requireCurrent(requestSession)
            pendingReads.remove(operation)
            if (pendingReads.isEmpty()) {
                dismissNetworkNotice()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (throwable: Throwable) {
            // Checked again before and after classifying so a failure from an outdated session or
            // cancelled job is never stored or published.
            job.requireCurrent(requestSession)
            val failureCode = classifyAccountFailure(throwable)
            job.requireCurrent(requestSession)
            pendingReads[operation] = PendingRead(failureCode, requestSession)
            onFailure(publishAccountFailure(failureCode, automaticRecovery = true))
            // The network revision changing during a read that failed with an N1–N3 code, while
            // the device is now online, means the failure is already stale, so the reads are
            // retried at once.
            if (failureCode in setOf(BootstrapFailureCode.N1, BootstrapFailureCode.N2, BootstrapFailureCode.N3) &&
                dependencies.networkState.value == BootstrapNetworkState.ONLINE &&
                networkRevision != revisionAtStart
            ) {
                dismissNetworkNotice()
                retryNetworkReads()
            }
            // Only one service retry loop runs at a time. Delays go 15s, 30s, 60s, 120s, then stay
            // at 120s, until the device goes offline or no N3 read for the current session is
            // pending.
            if (failureCode == BootstrapFailureCode.N3 && serviceReadRetryJob?.isActive != true) {
                serviceReadRetryJob = viewModelScope.launch {
                    var delayMillis = 15_000L
                    while (true) {
                        delay(delayMillis)
                        if (dependencies.networkState.value != BootstrapNetworkState.ONLINE ||
                            pendingReads.none { (_, pendingRead) ->
                                pendingRead.code == BootstrapFailureCode.N3 &&
                                    pendingRead.session.isSameAuthorityGeneration(
                                        sessionSnapshots.currentSessionSnapshot(),
                                    )
                            }
                        ) {
                            break
                        }
                        retryNetworkReads(automatic = true)
                        delayMillis = min(delayMillis * 2, 120_000L)
                    }
                }
            }
        } finally {
            // Only the registered job clears its entry, so a read that was replaced does not
            // remove its newer replacement.
            if (readJobs[operation] === job) readJobs.remove(operation)
        }
    }

    private fun Job.requireCurrent(snapshot: RequestSessionSnapshot) {
        ensureActive()
        if (!snapshot.isSameAuthorityGeneration(sessionSnapshots.currentSessionSnapshot())) {
            throw CancellationException("Account session changed during read")
        }
    }

    private suspend fun requireCurrentWriteSession(requestSession: RequestSessionSnapshot) {
        currentCoroutineContext().ensureActive()
        if (!requestSession.isSameAuthorityGeneration(sessionSnapshots.currentSessionSnapshot())) {
            throw CancellationException("Account session changed during write result handling")
        }
    }
}
