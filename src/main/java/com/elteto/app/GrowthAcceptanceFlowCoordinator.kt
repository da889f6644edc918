/*
 * Runs an acceptance handoff flow and publishes each step on a StateFlow. Feature flags gate
 * availability; beginHandoff opens a gateway session and loads alias options; sendCode and
 * submitCode either verify an email OTP or bind directly; activation then binds the chosen alias.
 * Every suspending entry point runs under one Mutex, and the handoff fields are shared state wiped
 * by clearSensitiveState. reset and flag changes do not wait for the lock: they clear at once if
 * it is free, otherwise they set clearRequested, which the running call checks after each await.
 * retry replays whichever step retryOperation records.
 */
package com.elteto.app

import com.elteto.core.auth.AppVersionProvider
import com.elteto.core.auth.AuthRepository
import com.elteto.core.auth.DeviceIdProvider
import com.elteto.core.auth.SessionRepository
import com.elteto.core.model.SessionState
import com.elteto.core.network.GrowthAcceptanceHandoffSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Implements AutoCloseable so that closing the coordinator wipes the handoff fields and closes any
 * open handoff session.
 */
class GrowthAcceptanceFlowCoordinator(
    private val config: GrowthAcceptanceRuntimeConfig,
    private val gateway: GrowthAcceptanceGateway,
    private val authRepository: AuthRepository,
    private val sessionRepository: SessionRepository,
    private val deviceIdProvider: DeviceIdProvider,
    private val appVersionProvider: AppVersionProvider,
) : AutoCloseable {
    /**
     * Serializes beginHandoff, sendCode, submitCode and retry. requestClear only tries to take it
     * and never suspends on it.
     */
    private val mutex = Mutex()
    /**
     * Starts as Unavailable until updateFeatureFlags turns the feature on.
     */
    private val mutableState = MutableStateFlow<GrowthAcceptanceFlowState>(GrowthAcceptanceFlowState.Unavailable)
    val state: StateFlow<GrowthAcceptanceFlowState> = mutableState.asStateFlow()

    /**
     * Volatile because updateFeatureFlags writes it without holding the mutex, while locked calls
     * and reset read it.
     */
    @Volatile
    private var featureEnabled = false

    /** Set when a reset arrives while a locked call is suspended; that call clears state on resume. */
    @Volatile
    private var clearRequested = false

    /**
     * The handoff fields are written while the mutex is held, or by close.
     */
    private var handoffSession: GrowthAcceptanceHandoffSession? = null
    private var handoffId: String? = null
    private var aliasEmails: Map<String, String> = emptyMap()
    private var aliasRequiresOtp: Map<String, Boolean> = emptyMap()
    private var selectedAlias: String? = null
    /**
     * Records the step that retry() replays; null makes retry a no-op.
     */
    private var retryOperation: RetryOperation? = null

    fun updateFeatureFlags(growthAcceptanceEnabled: Boolean, sharedNodeAcceptanceSessionEnabled: Boolean) {
        // The feature is enabled only when the config is ready, the growth flag is true and the
        // shared-node flag is false; for example (true, true) gives false.
        featureEnabled = config.isReady && growthAcceptanceEnabled && !sharedNodeAcceptanceSessionEnabled
        if (!featureEnabled) {
            requestClear()
            mutableState.value = GrowthAcceptanceFlowState.Unavailable
        } else if (mutableState.value is GrowthAcceptanceFlowState.Unavailable) {
            mutableState.value = GrowthAcceptanceFlowState.Ready
        }
    }

    suspend fun beginHandoff(): Unit = mutex.withLock {
        if (!featureEnabled) {
            mutableState.value = GrowthAcceptanceFlowState.Unavailable
            return@withLock
        }
        // Only LoggedOut is rejected; any other session state, such as a guest session, may start
        // a handoff.
        if (sessionRepository.sessionState.value == SessionState.LoggedOut) {
            mutableState.value = GrowthAcceptanceFlowState.Error(
                message = "Acceptance handoff requires a signed-in or formal Guest session.",
            )
            return@withLock
        }
        // Drops any previous handoff and closes its session before a new one starts.
        clearSensitiveState()
        mutableState.value = GrowthAcceptanceFlowState.LoadingHandoff
        runCatching {
            val session = gateway.beginHandoff(
                runId = config.runId,
                platform = PLATFORM_ANDROID,
                clientBuildSha = config.clientBuildSha,
                executorVersion = config.executorVersion,
            )
            // The session is stored before the abandonment check, so a concurrent reset's
            // clearSensitiveState still closes it.
            handoffSession = session
            if (abandonedLocked()) return@withLock
            // HANDOFF is set before the fetch, so a failed fetch can be retried with the same
            // session.
            retryOperation = RetryOperation.HANDOFF
            fetchHandoffLocked(session)
        }.onFailure {
            if (abandonedLocked()) return@onFailure
            mutableState.value = GrowthAcceptanceFlowState.Error(
                message = "Unable to create the acceptance handoff.",
                canRetry = handoffSession != null,
            )
        }
    }

    suspend fun sendCode(alias: String): Unit = mutex.withLock {
        // A null value means the alias is not part of the current handoff's options.
        val requiresOtp = aliasRequiresOtp[alias]
        val session = handoffSession
        val currentHandoffId = handoffId
        if (requiresOtp == null || session == null || currentHandoffId == null) {
            mutableState.value = GrowthAcceptanceFlowState.Error("Select an alias from the active handoff.")
            return@withLock
        }
        if (!requiresOtp) {
            // Aliases that need no OTP skip the email login, so an already authenticated session
            // is required.
            if (sessionRepository.sessionState.value !is SessionState.Authenticated) {
                mutableState.value = GrowthAcceptanceFlowState.Error(
                    "Direct acceptance binding requires an authenticated session.",
                )
                return@withLock
            }
            selectedAlias = alias
            retryOperation = RetryOperation.BINDING
            // Direct binding shows an empty masked email because no mailbox is involved.
            mutableState.value = GrowthAcceptanceFlowState.Binding(alias, "")
            activateBindingLocked(session, currentHandoffId, alias)
            return@withLock
        }
        val email = aliasEmails[alias].orEmpty()
        if (email.isBlank()) {
            mutableState.value = GrowthAcceptanceFlowState.Error("The selected acceptance alias requires a mailbox.")
            return@withLock
        }
        val masked = maskEmail(email)
        selectedAlias = alias
        // SEND_CODE lets a failed send be retried; a successful send clears the marker.
        retryOperation = RetryOperation.SEND_CODE
        mutableState.value = GrowthAcceptanceFlowState.SendingCode(alias, masked)
        runCatching {
            authRepository.sendEmailCode(email, deviceIdProvider.currentDeviceId())
            // If a reset arrived while sending, its Ready or Unavailable state is left in place.
            if (abandonedLocked()) return@runCatching
            retryOperation = null
            mutableState.value = GrowthAcceptanceFlowState.AwaitingCode(alias, masked)
        }.onFailure {
            if (abandonedLocked()) return@onFailure
            mutableState.value = GrowthAcceptanceFlowState.Error(
                message = "Unable to send the acceptance OTP.",
                canRetry = true,
            )
        }
    }

    suspend fun submitCode(code: String): Unit = mutex.withLock {
        val alias = selectedAlias
        val email = alias?.let { aliasEmails[it] }
        val session = handoffSession
        val currentHandoffId = handoffId
        if (alias == null || email == null || session == null || currentHandoffId == null ||
            !OTP.matches(code)
        ) {
            mutableState.value = GrowthAcceptanceFlowState.Error("Enter the six-digit OTP for the selected alias.")
            return@withLock
        }
        val masked = maskEmail(email)
        mutableState.value = GrowthAcceptanceFlowState.Binding(alias, masked)
        runCatching {
            authRepository.verifyEmailCode(email, code, deviceIdProvider.currentDeviceId(), appVersionProvider.appVersion())
            // A verification call that returns without leaving the session Authenticated is
            // treated as a failure, so activation runs only with an authenticated session.
            if (sessionRepository.sessionState.value !is SessionState.Authenticated) {
                error("OTP verification did not create an authenticated session.")
            }
        }.onSuccess {
            if (abandonedLocked()) return@onSuccess
            retryOperation = RetryOperation.BINDING
            activateBindingLocked(session, currentHandoffId, alias)
        }.onFailure {
            if (abandonedLocked()) return@onFailure
            // A failed OTP returns to AwaitingCode with a message instead of Error, so the user
            // can type another code.
            mutableState.value = GrowthAcceptanceFlowState.AwaitingCode(
                alias = alias,
                maskedEmail = masked,
                errorMessage = "OTP verification failed. Enter a current code.",
            )
        }
    }

    suspend fun retry(): Unit = mutex.withLock {
        when (retryOperation) {
            RetryOperation.HANDOFF -> {
                val session = handoffSession
                if (session == null) {
                    mutableState.value = GrowthAcceptanceFlowState.Error("The acceptance handoff is no longer available.")
                    return@withLock
                }
                mutableState.value = GrowthAcceptanceFlowState.LoadingHandoff
                // Retrying reuses the stored session rather than opening a new one.
                runCatching { fetchHandoffLocked(session) }
                    .onFailure {
                        if (abandonedLocked()) return@onFailure
                        mutableState.value = GrowthAcceptanceFlowState.Error(
                            message = "Unable to create the acceptance handoff.",
                            canRetry = true,
                        )
                    }
            }
            RetryOperation.SEND_CODE -> {
                val alias = selectedAlias
                val email = alias?.let { aliasEmails[it] }
                if (alias == null || email == null) {
                    mutableState.value = GrowthAcceptanceFlowState.Error("The selected acceptance alias is no longer available.")
                    return@withLock
                }
                val masked = maskEmail(email)
                mutableState.value = GrowthAcceptanceFlowState.SendingCode(alias, masked)
                runCatching {
                    authRepository.sendEmailCode(email, deviceIdProvider.currentDeviceId())
                    if (abandonedLocked()) return@runCatching
                    retryOperation = null
                    mutableState.value = GrowthAcceptanceFlowState.AwaitingCode(alias, masked)
                }
                    .onFailure {
                        if (abandonedLocked()) return@onFailure
                        mutableState.value = GrowthAcceptanceFlowState.Error(
                            message = "Unable to send the acceptance OTP.",
                            canRetry = true,
                        )
                    }
            }
            RetryOperation.BINDING -> {
                val session = handoffSession
                val currentHandoffId = handoffId
                val alias = selectedAlias
                if (session == null || currentHandoffId == null || alias == null) {
                    mutableState.value = GrowthAcceptanceFlowState.Error("The acceptance binding is no longer available.")
                    return@withLock
                }
                // For a direct-binding alias the stored email is empty, and maskEmail("") yields
                // "***".
                mutableState.value = GrowthAcceptanceFlowState.Binding(alias, maskEmail(aliasEmails[alias].orEmpty()))
                activateBindingLocked(session, currentHandoffId, alias)
            }
            // With nothing recorded to retry, the current state is left unchanged.
            null -> Unit
        }
    }

    /**
     * Unlike the other entry points, this does not wait for the mutex. A call that is still running
     * drops its state when it resumes.
     */
    fun reset() {
        // State is cleared, or a clear is requested, before the idle state is published.
        requestClear()
        mutableState.value = if (featureEnabled) GrowthAcceptanceFlowState.Ready else GrowthAcceptanceFlowState.Unavailable
    }

    override fun close() = clearSensitiveState()

    private suspend fun fetchHandoffLocked(session: GrowthAcceptanceHandoffSession) {
        // Throws on gateway failure; the callers' runCatching turns the exception into an Error
        // state.
        val handoff = gateway.createHandoff(session, config.backendSha)
        if (abandonedLocked()) return
        // Aliases that require an OTP are only offered when they have a mailbox.
        val usable = handoff.payload.aliases
            .filter { !it.requiresOtp || it.email.orEmpty().trim().isNotEmpty() }
        val options = usable
            .associate { dto ->
                val email = dto.email.orEmpty().trim()
                // If the payload repeats an alias name, associate keeps the last entry, both here
                // and in aliasEmails.
                dto.alias to GrowthAcceptanceAliasOption(
                    alias = dto.alias,
                    maskedEmail = if (email.isEmpty()) "" else maskEmail(email),
                    requiresOtp = dto.requiresOtp,
                )
            }
        if (options.isEmpty()) {
            // The resulting IllegalStateException is caught by the caller and shown as an Error.
            error("No prepared Android acceptance alias is available.")
        }
        handoffId = handoff.handoffId
        // Emails are stored trimmed and taken from the same payload entry as the offered option.
        aliasEmails = usable.associate { it.alias to it.email.orEmpty().trim() }
        aliasRequiresOtp = options.mapValues { (_, option) -> option.requiresOtp }
        // A successful fetch leaves nothing to retry.
        retryOperation = null
        mutableState.value = GrowthAcceptanceFlowState.AliasesReady(options.values.toList())
    }

    private suspend fun activateBindingLocked(
        session: GrowthAcceptanceHandoffSession,
        activeHandoffId: String,
        alias: String,
    ) {
        runCatching {
            val binding = gateway.activateBinding(session, activeHandoffId, alias)
            // After a successful binding the handoff fields are wiped without closing the session,
            // so no further retry or code submission is possible.
            clearSensitiveState(closeSession = false)
            // This return leaves activateBindingLocked from inside the inline runCatching lambda.
            if (abandonedLocked()) return
            mutableState.value = GrowthAcceptanceFlowState.Bound(
                alias = alias,
                bindingId = binding.bindingId,
            )
        }.onFailure {
            // On failure the fields and the BINDING marker are kept, so retry() can call
            // activation again.
            if (abandonedLocked()) return@onFailure
            mutableState.value = GrowthAcceptanceFlowState.Error(
                message = "Unable to complete the acceptance binding.",
                canRetry = true,
            )
        }
    }

    /**
     * Closes the session unless told not to, then resets every handoff field.
     */
    private fun clearSensitiveState(closeSession: Boolean = true) {
        if (closeSession) handoffSession?.close()
        handoffSession = null
        handoffId = null
        aliasEmails = emptyMap()
        aliasRequiresOtp = emptyMap()
        selectedAlias = null
        retryOperation = null
    }

    private fun requestClear() {
        // If no locked call is running, the clear happens immediately; otherwise the running call
        // performs it when it next checks abandonedLocked.
        if (mutex.tryLock()) {
            try {
                clearSensitiveState()
            } finally {
                mutex.unlock()
            }
        } else {
            clearRequested = true
        }
    }

    /** Called with the mutex held after a suspension; drops state if a reset arrived meanwhile. */
    private fun abandonedLocked(): Boolean {
        // The flag is consumed once, so only the first check after a reset abandons the call.
        if (!clearRequested) return false
        clearRequested = false
        clearSensitiveState()
        return true
    }

    private fun maskEmail(email: String): String {
        val atIndex = email.indexOf('@')
        return if (atIndex <= 0) "***" else email.take(1) + "***" + email.substring(atIndex)
    }

    private enum class RetryOperation { HANDOFF, SEND_CODE, BINDING }

    private companion object {
        const val PLATFORM_ANDROID = "android"
        /**
         * Matches the whole input, so it requires exactly six digits.
         */
        val OTP = Regex("^\\d{6}$")
    }
}
