/*
 * Runs one direct checkout attempt through a staged state machine, published as a StateFlow, and
 * saves the in-flight attempt so a later session can pick it up. The public entry points look at
 * the current stage and then launch coroutines in viewModelScope. Those coroutines call the
 * repository and update both the attempt store and mutableUiState. Results of session creation,
 * portal creation and reconciliation are checked against the signed-in authority before they
 * change state: a changed authority for the same principal rebinds the attempt, and any other
 * change blocks it. Reconciliation ends in PAID_CONFIRMED or in an idle state carrying a notice,
 * and the unconfirmed attempt is kept in lastEndedAttempt for later checks. The top-level
 * functions encode and decode the attempt as versioned JSON and define the recency and ownership
 * rules.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.data.DirectCheckoutAttempt
import com.elteto.core.data.DirectCheckoutRepository
import com.elteto.core.data.DirectCheckoutResult
import com.elteto.core.data.DirectPortalResult
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.model.fromWireValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * The suspend lambdas let callers inject checkout reconciliation, gating and identity.
 * refreshCheckoutOnce falls back to reconcileCheckout, and both gates default to allowing.
 * currentAuthority defaults to null, so stored attempts carry no authority. belongsTo then treats
 * every attempt as owned and hasSamePrincipal is always false. awaitCurrentAuthority is used only
 * by the restore in init, where waiting for identity to settle is acceptable.
 */
internal class DirectPurchaseFlowViewModel(
    private val repository: DirectCheckoutRepository,
    private val attemptStore: DirectPurchaseAttemptStore,
    private val reconcileCheckout: suspend () -> DirectCheckoutReconciliation,
    private val refreshCheckoutOnce: suspend () -> DirectCheckoutReconciliation = reconcileCheckout,
    private val validateAfterAuthentication: suspend (PersistedDirectPurchaseAttempt) -> Boolean = { true },
    private val checkoutAllowed: suspend () -> Boolean = { true },
    private val currentAuthority: () -> DirectPurchaseAuthority? = { null },
    private val awaitCurrentAuthority: suspend () -> DirectPurchaseAuthority? = { currentAuthority() },
    private val analytics: DirectConversionAnalytics = NoOpDirectConversionAnalytics,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val refreshPlans: suspend () -> Unit = {},
    private val portalAllowed: suspend () -> Boolean = { true },
) : ViewModel() {
    // Single source of UI truth. Methods either replace it with a fresh DirectPurchaseUiState,
    // which drops the attempt, or copy it to change a few fields while keeping the attempt.
    private val mutableUiState = MutableStateFlow(DirectPurchaseUiState())
    // Attempt whose check ended without confirmation, or one restored at startup. retryPurchase,
    // onBrowserReturned and silentlyRefresh use it to check again after the state has returned to
    // idle. confirmPaid and beginPurchase clear it.
    private var lastEndedAttempt: PersistedDirectPurchaseAttempt? = null
    // Job of the running reconciliation. A CANCEL browser return cancels it, and so does a SUCCESS
    // return that restarts reconciliation in FULL mode.
    private var reconcileJob: Job? = null
    // Holds the latest session-creation or portal job, so disableCheckout and
    // cancelAuthentication-style resets can cancel work that has not yet produced a result.
    private var sessionJob: Job? = null
    // beginPurchase increments it. The restore in init and silentlyRefresh snapshot it before
    // suspending and discard their result if it moved, so they cannot override a purchase the user
    // started meanwhile.
    private var restoreGeneration: Long = 0
    // Idempotency keys that have already been through the in-progress path. add returns true only
    // the first time a key is inserted, and that Boolean is what directCheckoutInProgressAction
    // receives.
    private val inProgressResentKeys = mutableSetOf<String>()
    // Mode of the reconciliation in flight. onBrowserReturned reads it to decide whether a late
    // SUCCESS return should restart the check as FULL.
    private var activeReconcileMode: DirectReconcileMode = DirectReconcileMode.FULL
    val uiState: StateFlow<DirectPurchaseUiState> = mutableUiState.asStateFlow()

    init {
        // Picks up an attempt left in the store by an earlier session and checks it once in the background.
        viewModelScope.launch {
            // The raw string is kept so it can be compared with the store again after the
            // authority wait below.
            val encoded = attemptStore.read()
            val persisted = decodePersistedDirectPurchaseAttempt(encoded)
            // Snapshot taken before any suspension so a beginPurchase during the wait is detected.
            val generation = restoreGeneration
            // Nothing decodable to restore, or the user already moved the flow out of IDLE, so the
            // stored record is left as it is.
            if (persisted == null ||
                mutableUiState.value.stage != DirectPurchaseStage.IDLE
            ) {
                return@launch
            }
            // May suspend until identity is known, which is why every precondition is checked
            // again afterwards.
            val authority = awaitCurrentAuthority()
            // Abort if a purchase started, the stage changed, or another path rewrote the store
            // while waiting. Clearing the store now would delete a record this restore does not
            // own.
            if (generation != restoreGeneration ||
                mutableUiState.value.stage != DirectPurchaseStage.IDLE ||
                attemptStore.read() != encoded
            ) {
                return@launch
            }
            // An exact owner keeps the attempt, and a same-principal authority is rebound onto it.
            // For example, a stored authority of type "user" with id "a" against a current,
            // unequal authority with the same type and id gives a copy with the current authority.
            // Any other combination, including a null current authority against a stored one,
            // gives null.
            val continuity = when {
                persisted.belongsTo(authority) -> persisted
                persisted.hasSamePrincipal(authority) -> persisted.copy(authority = authority)
                else -> null
            }
            // Once past the checks the store is cleared in every case, so a stored record is
            // restored at most once. From here on the attempt lives only in lastEndedAttempt.
            attemptStore.write(null)
            // Attempts still waiting for authentication or post-authentication validation, or
            // older than DIRECT_PENDING_ATTEMPT_MAX_AGE_MILLIS, are dropped without any network
            // call.
            if (continuity == null ||
                continuity.requiresAuthentication ||
                continuity.requiresPostAuthenticationValidation ||
                !continuity.isRecent(nowMillis())
            ) {
                return@launch
            }
            // Remembered before the refresh so silentlyRefresh's identity check passes, and so a
            // later retryPurchase or SUCCESS return can still reconcile it.
            lastEndedAttempt = continuity
            silentlyRefresh(continuity)
        }
    }

    // Starts a purchase only when no stage is active and no attempt is held. A double tap while a
    // session is being created is therefore ignored.
    fun beginPurchase(
        planId: String,
        variant: String,
        entrySource: DirectConversionEntrySource,
        isVerifiedPersistentAccount: Boolean,
        returnServerId: String? = null,
    ) {
        val current = mutableUiState.value
        if (current.stage.isPurchaseActive || current.attempt != null) return
        // Invalidates any restore or silent refresh still suspended from an earlier attempt.
        restoreGeneration += 1
        lastEndedAttempt = null
        // The repository request supplies the idempotency key and normalised plan and variant that
        // are persisted below.
        val request = repository.newPurchase(planId, DirectCheckoutVariant(variant))
        // The authority is captured at tap time. Later steps compare against it to detect an
        // account switch mid-flow.
        val persisted = PersistedDirectPurchaseAttempt(
            planId = request.planId,
            variant = request.variant,
            idempotencyKey = request.idempotencyKey,
            entrySource = entrySource,
            returnServerId = returnServerId,
            createdAtEpochMillis = nowMillis(),
            requiresAuthentication = !isVerifiedPersistentAccount,
            authority = currentAuthority(),
        )
        // The stage in the tap event reports which path follows: verified accounts go straight to
        // session creation, and others go to the authentication gate.
        analytics.track(
            DirectConversionEvent(
                name = DirectConversionEventName.PAYMENT_METHOD_TAP,
                entrySource = entrySource,
                checkoutVariant = request.variant,
                stage = if (isVerifiedPersistentAccount) {
                    DirectPurchaseStage.CREATING_SESSION
                } else {
                    DirectPurchaseStage.AWAITING_AUTHENTICATION
                },
                restoredContext = returnServerId != null,
            ),
        )
        // Unverified accounts stop at the authentication gate. The attempt is persisted so a
        // restart keeps it, but no session is created until onAuthenticationSucceeded.
        if (!isVerifiedPersistentAccount) {
            analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_AUTH_GATE))
            mutableUiState.value = DirectPurchaseUiState(
                stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                attempt = persisted,
                entrySource = entrySource,
                returnServerId = returnServerId,
            )
            // The state is updated synchronously and the store write follows in a coroutine, so
            // observers see the gate before persistence completes.
            viewModelScope.launch { attemptStore.write(encodePersistedDirectPurchaseAttempt(persisted)) }
            return
        }
        mutableUiState.value = DirectPurchaseUiState(
            stage = DirectPurchaseStage.CREATING_SESSION,
            attempt = persisted,
            entrySource = entrySource,
            returnServerId = returnServerId,
        )
        analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_REQUESTED))
        createSession(persisted)
    }

    // Only valid while the authentication gate is showing. It resets to the default state and
    // deletes the stored attempt.
    fun cancelAuthentication() {
        if (mutableUiState.value.stage != DirectPurchaseStage.AWAITING_AUTHENTICATION) return
        mutableUiState.value = DirectPurchaseUiState()
        viewModelScope.launch { attemptStore.write(null) }
    }

    // The stage moves to CREATING_SESSION before any suspension, so a second success callback
    // finds the wrong stage and returns.
    fun onAuthenticationSucceeded() {
        val current = mutableUiState.value
        if (current.stage != DirectPurchaseStage.AWAITING_AUTHENTICATION) return
        val persisted = current.attempt ?: return
        mutableUiState.value = current.copy(stage = DirectPurchaseStage.CREATING_SESSION)
        analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_AUTH_COMPLETED))
        resumeAfterAuthenticationValidation(persisted)
    }

    // Resumes a gated attempt after sign-in. It rebinds the attempt to the new authority, persists
    // a validation-pending marker, validates and only then creates a session. The job is stored in
    // sessionJob so it can be cancelled.
    private fun resumeAfterAuthenticationValidation(pending: PersistedDirectPurchaseAttempt) {
        sessionJob = viewModelScope.launch {
            val authority = currentAuthority()
            val pendingAuthority = pending.authority
            // Unsafe when the stored authority is not a guest and its principal differs from the
            // current one. A null current authority also counts as differing. For example, stored
            // type "user" with id "a" against current id "b" blocks, while any stored "guest"
            // authority passes and is upgraded.
            val persistedAuthorityIsUnsafe = pendingAuthority != null &&
                pendingAuthority.type != "guest" &&
                !pending.hasSamePrincipal(authority)
            if (persistedAuthorityIsUnsafe) {
                attemptStore.write(null)
                mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
                return@launch
            }
            // requiresPostAuthenticationValidation is written to the store before validation runs.
            // A restart then sees the flag, and the restore in init skips such attempts rather
            // than resuming them.
            val attempt = pending.copy(
                requiresAuthentication = false,
                requiresPostAuthenticationValidation = true,
                authority = authority,
            )
            attemptStore.write(encodePersistedDirectPurchaseAttempt(attempt))
            mutableUiState.value = mutableUiState.value.copy(attempt = attempt)
            // Portal flows clear the marker at once and skip plan validation entirely.
            if (attempt.flowKind == DirectPurchaseFlowKind.PORTAL) {
                val completed = attempt.copy(requiresPostAuthenticationValidation = false)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(completed))
                mutableUiState.value = mutableUiState.value.copy(attempt = completed)
                openPortalForAttempt(completed)
                return@launch
            }
            // Cancellation is rethrown so cancelling sessionJob still stops the coroutine. Any
            // other exception is captured as a failure instead of crashing the scope.
            val validation = try {
                Result.success(validateAfterAuthentication(attempt))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // A validation error keeps the attempt with its marker set. retryPurchase in
            // RECOVERABLE_ERROR then routes back to this method.
            validation.onFailure {
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                    attempt = attempt,
                    browserEvent = null,
                    notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                )
                return@launch
            }
            // Passing validation clears the marker, persists, and continues into createSession
            // with the rebound authority.
            if (validation.getOrThrow()) {
                val resumed = attempt.copy(requiresPostAuthenticationValidation = false)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(resumed))
                mutableUiState.value = mutableUiState.value.copy(attempt = resumed)
                analytics.track(resumed.event(DirectConversionEventName.CHECKOUT_REQUESTED))
                createSession(resumed)
            } else {
                // A false validation result is treated as a plan change. The attempt is discarded
                // and the flow is blocked, keeping only returnServerId.
                analytics.track(
                    attempt.event(
                        DirectConversionEventName.CHECKOUT_ERROR,
                        resultCategory = DirectConversionResultCategory.BLOCKED,
                        errorCategory = DirectConversionErrorCategory.PLAN_CHANGED,
                    ),
                )
                attemptStore.write(null)
                mutableUiState.value = DirectPurchaseUiState(
                    stage = DirectPurchaseStage.BLOCKED,
                    returnServerId = attempt.returnServerId,
                )
            }
        }
    }

    // Retry has two shapes. After a check ended with a PROCESSING notice, it re-checks the
    // remembered attempt. Otherwise it acts on the held attempt according to the stage.
    fun retryPurchase() {
        val current = mutableUiState.value
        if (
            current.stage == DirectPurchaseStage.IDLE &&
            current.attempt == null &&
            current.notice == DirectCheckoutNotice.PROCESSING
        ) {
            // Only within DIRECT_PENDING_ATTEMPT_MAX_AGE_MILLIS of creation. An older remembered
            // attempt is ignored silently.
            lastEndedAttempt?.takeIf { it.isRecent(nowMillis()) }?.let {
                reconcileAttempt(it, DirectReconcileMode.CHECK)
            }
            return
        }
        val persisted = current.attempt ?: return
        // PROCESSING re-runs a single check. RECOVERABLE_ERROR restarts whichever step failed.
        // Other stages are left unchanged.
        when (current.stage) {
            DirectPurchaseStage.PROCESSING -> {
                if (persisted.flowKind == DirectPurchaseFlowKind.PORTAL) {
                    reconcilePortal(persisted)
                } else {
                    reconcileAttempt(persisted, DirectReconcileMode.CHECK)
                }
            }
            DirectPurchaseStage.RECOVERABLE_ERROR -> {
                // Clears the error notice and any fallback URL before restarting, so a stale
                // browser URL cannot be reopened.
                mutableUiState.value = current.copy(
                    stage = DirectPurchaseStage.CREATING_SESSION,
                    notice = null,
                    fallbackCheckoutUrl = null,
                    browserEvent = null,
                )
                // The order matters: a pending validation marker wins over the flow kind, because
                // validation must finish before any session is created.
                when {
                    persisted.requiresPostAuthenticationValidation ->
                        resumeAfterAuthenticationValidation(persisted)
                    persisted.flowKind == DirectPurchaseFlowKind.PORTAL ->
                        retryPortal(persisted)
                    else -> createSession(persisted)
                }
            }
            else -> Unit
        }
    }

    // Clears the event only if its id still matches, so a consumer that handled an older event
    // cannot drop a newer one.
    fun consumeBrowserEvent(eventId: String) {
        val current = mutableUiState.value
        if (current.browserEvent?.id == eventId) {
            mutableUiState.value = current.copy(browserEvent = null)
        }
    }

    fun onBrowserLaunchFailed(eventId: String) {
        val current = mutableUiState.value
        val event = current.browserEvent
        // Acts only on the current event while BROWSER_OPENED. A late failure report for a
        // replaced event is ignored.
        if (
            current.stage != DirectPurchaseStage.BROWSER_OPENED ||
            event?.id != eventId
        ) {
            return
        }
        // The URL is kept in fallbackCheckoutUrl after the event is cleared. The check above guarantees
        // that event is non-null here.
        mutableUiState.value = current.copy(
            stage = DirectPurchaseStage.RECOVERABLE_ERROR,
            browserEvent = null,
            notice = DirectCheckoutNotice.BROWSER_UNAVAILABLE,
            fallbackCheckoutUrl = event?.url,
        )
    }

    // Dismisses a notice when idle. Otherwise it drops the attempt only when it is waiting for
    // authentication or blocked. Attempts in session creation, in the browser or being reconciled
    // are left alone, because a payment may be in flight.
    fun abandonPendingPurchase() {
        val current = mutableUiState.value
        if (current.stage == DirectPurchaseStage.IDLE && current.attempt == null) {
            if (current.notice != null) {
                mutableUiState.value = current.copy(notice = null)
            }
            return
        }
        if (
            current.stage in
            setOf(DirectPurchaseStage.AWAITING_AUTHENTICATION, DirectPurchaseStage.BLOCKED)
        ) {
            mutableUiState.value = DirectPurchaseUiState()
            viewModelScope.launch { attemptStore.write(null) }
        }
    }

    // Hides checkout in one of three ways, depending on how far the attempt has gone.
    fun disableCheckout() {
        val current = mutableUiState.value
        // With no attempt, or one still waiting for authentication, nothing can have been paid, so
        // the flow is blocked and the store cleared.
        if (
            current.attempt == null ||
            current.stage == DirectPurchaseStage.AWAITING_AUTHENTICATION
        ) {
            sessionJob?.cancel()
            mutableUiState.value = DirectPurchaseUiState(
                stage = DirectPurchaseStage.BLOCKED,
                notice = DirectCheckoutNotice.INVALID_SESSION,
                checkoutHidden = true,
            )
            viewModelScope.launch { attemptStore.write(null) }
            return
        }
        // During session creation the request may already have reached the repository. The job is
        // cancelled and the attempt reconciled rather than dropped.
        if (current.stage == DirectPurchaseStage.CREATING_SESSION) {
            sessionJob?.cancel()
            mutableUiState.value = current.copy(
                stage = DirectPurchaseStage.PROCESSING,
                notice = DirectCheckoutNotice.PROCESSING,
                browserEvent = null,
                checkoutHidden = true,
            )
            reconcilePreservedAttempt(current.attempt)
            return
        }
        // In later stages the attempt is kept and only hidden. Stages where a payment may be
        // underway get the PROCESSING notice, and any pending browser event is withdrawn.
        mutableUiState.value = current.copy(
            notice = if (
                current.stage in setOf(
                    DirectPurchaseStage.BROWSER_OPENED,
                    DirectPurchaseStage.RECONCILING,
                    DirectPurchaseStage.PROCESSING,
                )
            ) {
                DirectCheckoutNotice.PROCESSING
            } else {
                current.notice
            },
            browserEvent = null,
            checkoutHidden = true,
        )
    }

    // Undoes disableCheckout. Without an attempt it returns to a fresh default state, and with one
    // it only unhides, so an in-flight attempt continues.
    fun enableCheckout() {
        val current = mutableUiState.value
        if (!current.checkoutHidden) return
        mutableUiState.value = if (current.attempt == null) {
            DirectPurchaseUiState()
        } else {
            current.copy(checkoutHidden = false)
        }
    }

    // Switches a payment-overlap block to the portal flow. It is allowed only in BLOCKED with the
    // PAYMENT_OVERLAP notice, which createSession sets while keeping the attempt.
    fun openPortal() {
        val current = mutableUiState.value
        val persisted = current.attempt ?: return
        if (
            current.stage != DirectPurchaseStage.BLOCKED ||
            current.notice != DirectCheckoutNotice.PAYMENT_OVERLAP
        ) {
            return
        }
        viewModelScope.launch {
            // The reference check aborts if any state update happened while portalAllowed was
            // suspended, so a stale tap cannot overwrite newer state.
            if (!portalAllowed() || mutableUiState.value !== current) return@launch
            val portal = persisted.copy(flowKind = DirectPurchaseFlowKind.PORTAL)
            mutableUiState.value = current.copy(
                stage = DirectPurchaseStage.CREATING_SESSION,
                attempt = portal,
                browserEvent = null,
            )
            retryPortal(portal)
        }
    }

    // Resets to default only from PAID_CONFIRMED. In any other stage the call has no effect.
    fun consumePaidConfirmation() {
        if (mutableUiState.value.stage == DirectPurchaseStage.PAID_CONFIRMED) {
            mutableUiState.value = DirectPurchaseUiState()
        }
    }

    // Handles the app regaining focus after the browser. result may be null when the return
    // carries no outcome.
    fun onBrowserReturned(result: CheckoutReturnResult? = null) {
        val current = mutableUiState.value
        val persisted = current.attempt
        // With no held attempt, only a SUCCESS return while idle re-checks a recent remembered
        // attempt, and it uses a FULL reconciliation.
        if (persisted == null) {
            lastEndedAttempt
                ?.takeIf {
                    result == CheckoutReturnResult.SUCCESS &&
                        current.stage == DirectPurchaseStage.IDLE &&
                        it.isRecent(nowMillis())
                }
                ?.let { reconcileAttempt(it, DirectReconcileMode.FULL) }
            return
        }
        // Returns are only meaningful after the browser was opened, or while a check is pending or
        // running.
        if (
            current.stage !in setOf(
                DirectPurchaseStage.BROWSER_OPENED,
                DirectPurchaseStage.PROCESSING,
                DirectPurchaseStage.RECONCILING,
            )
        ) {
            return
        }
        // Portal returns ignore the result and reconcile once. A reconciliation already running is
        // left to finish.
        if (persisted.flowKind == DirectPurchaseFlowKind.PORTAL) {
            if (current.stage == DirectPurchaseStage.RECONCILING) return
            reconcilePortal(persisted)
            return
        }
        // A cancelled checkout ends at once with CHECKOUT_NOT_COMPLETED. A single silent refresh
        // follows, which can still confirm payment. endCheckWithoutConfirmation sets
        // lastEndedAttempt to this same object, which silentlyRefresh requires.
        if (result == CheckoutReturnResult.CANCEL) {
            reconcileJob?.cancel()
            viewModelScope.launch {
                endCheckWithoutConfirmation(persisted, DirectCheckoutNotice.CHECKOUT_NOT_COMPLETED)
                silentlyRefresh(persisted)
            }
            return
        }
        // Mode choice: SUCCESS gives FULL, and a return while PROCESSING gives CHECK. Any other
        // result from BROWSER_OPENED, including null, gives RETURN.
        if (current.stage != DirectPurchaseStage.RECONCILING) {
            reconcileAttempt(
                persisted,
                when {
                    result == CheckoutReturnResult.SUCCESS -> DirectReconcileMode.FULL
                    current.stage == DirectPurchaseStage.PROCESSING -> DirectReconcileMode.CHECK
                    else -> DirectReconcileMode.RETURN
                },
            )
        } else if (result == CheckoutReturnResult.SUCCESS &&
            activeReconcileMode != DirectReconcileMode.FULL
        ) {
            reconcileJob?.cancel()
            mutableUiState.value = current.copy(stage = DirectPurchaseStage.PROCESSING)
            reconcileAttempt(persisted, DirectReconcileMode.FULL)
        }
    }

    // A single background check that can only confirm payment. For any other outcome, or if
    // anything changed while it ran, it leaves the state untouched.
    private suspend fun silentlyRefresh(persisted: PersistedDirectPurchaseAttempt) {
        val generation = restoreGeneration
        val result = refreshOnceOrProcessing()
        val current = mutableUiState.value
        // Every condition must hold. The result is paid, the flow is a purchase rather than a
        // portal, no new purchase started, this is still the remembered attempt, the UI is idle
        // with no attempt, and the attempt still belongs to the current authority.
        if (
            result is DirectCheckoutReconciliation.PaidConfirmed &&
            persisted.flowKind == DirectPurchaseFlowKind.PURCHASE &&
            generation == restoreGeneration &&
            lastEndedAttempt === persisted &&
            current.attempt == null &&
            current.stage == DirectPurchaseStage.IDLE &&
            persisted.belongsTo(currentAuthority())
        ) {
            confirmPaid(persisted)
        }
    }

    // Failures of the single refresh are reported as Processing, so callers treat them as
    // unconfirmed instead of as errors. Cancellation still propagates.
    private suspend fun refreshOnceOrProcessing(): DirectCheckoutReconciliation =
        try {
            refreshCheckoutOnce()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            DirectCheckoutReconciliation.Processing
        }

    // Checks the attempt against the repository and ends in PAID_CONFIRMED or in idle with the
    // mode's notice. It does nothing while another reconciliation is running.
    private fun reconcileAttempt(
        persisted: PersistedDirectPurchaseAttempt,
        mode: DirectReconcileMode = DirectReconcileMode.FULL,
    ) {
        if (mutableUiState.value.stage == DirectPurchaseStage.RECONCILING) return
        // Authority is checked before anything starts. A same-principal authority is adopted and
        // persisted, and then this method re-enters with the adopted copy.
        if (!persisted.belongsTo(currentAuthority())) {
            if (persisted.hasSamePrincipal(currentAuthority())) {
                val adopted = persisted.copy(authority = currentAuthority())
                mutableUiState.value = mutableUiState.value.copy(attempt = adopted)
                viewModelScope.launch {
                    attemptStore.write(encodePersistedDirectPurchaseAttempt(adopted))
                    // Runs after the store write, so the adopted attempt is persisted before its
                    // reconciliation begins.
                    reconcileAttempt(adopted, mode)
                }
                return
            }
            // A different principal blocks the flow and forgets the attempt, so no result is
            // reported to the wrong account.
            mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
            viewModelScope.launch { attemptStore.write(null) }
            return
        }
        mutableUiState.value = mutableUiState.value.copy(
            stage = DirectPurchaseStage.RECONCILING,
            attempt = persisted,
            browserEvent = null,
        )
        analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_RETURNED))
        // Recorded before launching, so onBrowserReturned sees the mode as soon as the stage is
        // RECONCILING.
        activeReconcileMode = mode
        reconcileJob = viewModelScope.launch {
            // FULL mode runs the complete reconciliation, while CHECK and RETURN use a single
            // refresh. In both cases errors become Processing, which ends the check with a notice
            // rather than an error stage.
            val result = if (mode == DirectReconcileMode.FULL) {
                try {
                    reconcileCheckout()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    DirectCheckoutReconciliation.Processing
                }
            } else {
                refreshOnceOrProcessing()
            }
            // The reconciliation may have suspended across an account change. In that case the
            // result is discarded and rejectChangedAuthority has already set the state.
            if (rejectChangedAuthority(persisted)) return@launch
            // Anything unconfirmed ends with the mode's notice.
            when (result) {
                is DirectCheckoutReconciliation.PaidConfirmed -> confirmPaid(persisted)
                // Processing carries no payment confirmation, so the attempt ends with the notice
                // tied to the mode.
                DirectCheckoutReconciliation.Processing -> endCheckWithoutConfirmation(persisted, mode.endNotice)
            }
        }
    }

    // Finishes a paid attempt. It clears persistence and the remembered attempt so no later return
    // or retry re-checks it, then publishes a fresh PAID_CONFIRMED state with the destination.
    private suspend fun confirmPaid(persisted: PersistedDirectPurchaseAttempt) {
        analytics.track(
            persisted.event(
                DirectConversionEventName.ENTITLEMENT_CONFIRMED,
                resultCategory = DirectConversionResultCategory.PAID,
            ),
        )
        attemptStore.write(null)
        lastEndedAttempt = null
        // Both recovery options are passed as false, so the destination depends only on
        // entrySource.
        val destination = deriveDirectPremiumPresentation(
            entrySource = persisted.entrySource,
            rewardedRecoveryAvailable = false,
            freeSharedRecoveryAvailable = false,
        ).successDestination
        mutableUiState.value = DirectPurchaseUiState(
            stage = DirectPurchaseStage.PAID_CONFIRMED,
            entrySource = persisted.entrySource,
            successDestination = destination,
            returnServerId = persisted.returnServerId,
        )
    }

    // Ends a check without payment. The state returns to idle with a notice but keeps
    // checkoutHidden, and the attempt stays in lastEndedAttempt for retryPurchase,
    // onBrowserReturned and silentlyRefresh.
    private suspend fun endCheckWithoutConfirmation(
        persisted: PersistedDirectPurchaseAttempt,
        notice: DirectCheckoutNotice,
    ) {
        attemptStore.write(null)
        lastEndedAttempt = persisted
        mutableUiState.value = DirectPurchaseUiState(
            entrySource = persisted.entrySource,
            returnServerId = persisted.returnServerId,
            notice = notice,
            checkoutHidden = mutableUiState.value.checkoutHidden,
        )
    }

    // Creates a checkout session and maps each repository outcome to a stage. Retryable
    // in-progress outcomes either wait and call this method again with the returned attempt, or
    // switch to reconciliation.
    private fun createSession(persisted: PersistedDirectPurchaseAttempt) {
        sessionJob = viewModelScope.launch {
            try {
                // A same-principal authority change rebinds, persists and restarts with the
                // rebound attempt. The recursive call replaces sessionJob with its own job.
                if (!persisted.belongsTo(currentAuthority())) {
                    if (persisted.hasSamePrincipal(currentAuthority())) {
                        val rebound = persisted.copy(authority = currentAuthority())
                        attemptStore.write(encodePersistedDirectPurchaseAttempt(rebound))
                        mutableUiState.value = mutableUiState.value.copy(attempt = rebound)
                        createSession(rebound)
                        return@launch
                    }
                    attemptStore.write(null)
                    mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
                    return@launch
                }

                // Gate checked before the attempt is persisted or sent. A refusal blocks the flow
                // and clears the store.
                val authorization = checkoutAllowed()

                if (!authorization) {
                    attemptStore.write(null)
                    mutableUiState.value = DirectPurchaseUiState(
                        stage = DirectPurchaseStage.BLOCKED,
                        notice = DirectCheckoutNotice.INVALID_SESSION,
                    )
                    return@launch
                }
                // Persisted before the network call, so a restart during the request still finds
                // the attempt.
                attemptStore.write(encodePersistedDirectPurchaseAttempt(persisted))
                val result = repository.createCheckoutSession(persisted.checkoutAttempt())

                // Discards the repository result if the account changed while the request was in
                // flight.
                if (rejectChangedAuthority(persisted)) return@launch

                when (result) {
                    is DirectCheckoutResult.SessionReady -> {
                        // Checkout may have been disallowed while the session was being created.
                        // The session URL is then withheld and the attempt reconciled instead.
                        if (!checkoutAllowed()) {
                            suspendCheckoutAndReconcile(persisted)
                            return@launch
                        }

                        analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_OPENED))

                        mutableUiState.value = mutableUiState.value.copy(
                            stage = DirectPurchaseStage.BROWSER_OPENED,
                            attempt = persisted,
                            browserEvent = DirectCheckoutBrowserEvent(url = result.session.url)
                        )
                    }

                    is DirectCheckoutResult.Retryable -> {
                        // The repository may hand back a different plan, variant or idempotency
                        // key. The retry copy carries them, and they are persisted before any
                        // later step.
                        val retry = persisted.copy(
                            planId = result.attempt.planId,
                            variant = result.attempt.variant,
                            idempotencyKey = result.attempt.idempotencyKey
                        )

                        attemptStore.write(encodePersistedDirectPurchaseAttempt(retry))

                        // A retryable outcome that is not in progress becomes a recoverable error,
                        // and retryPurchase will call createSession again with the new attempt.
                        if (!result.checkoutInProgress) {
                            analytics.track(
                                retry.event(
                                    DirectConversionEventName.CHECKOUT_ERROR,
                                    DirectConversionResultCategory.RETRYABLE,
                                    DirectConversionErrorCategory.NETWORK
                                )
                            )
                            mutableUiState.value = mutableUiState.value.copy(
                                stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                                attempt = retry,
                                browserEvent = null
                            )
                            return@launch
                        }

                        // The first time a key is seen here the Boolean is true, and any repeat
                        // with the same key passes false.
                        val action = directCheckoutInProgressAction(inProgressResentKeys.add(retry.idempotencyKey))

                        when (action) {
                            // The resend path shows CREATING_SESSION, waits 2,000 ms, then falls
                            // through to the authority and gate checks before calling this method
                            // again.
                            DirectInProgressAction.RESEND_AFTER_SHORT_WAIT -> {
                                mutableUiState.value = mutableUiState.value.copy(
                                    stage = DirectPurchaseStage.CREATING_SESSION,
                                    attempt = retry,
                                    browserEvent = null
                                )

                                delay(2_000L)
                            }

                            // The reconcile path uses processingState, which picks the stage from
                            // the attempt's flags, then starts a FULL reconciliation.
                            DirectInProgressAction.RECONCILE -> {
                                mutableUiState.value = retry.processingState()
                                reconcileAttempt(retry)
                                return@launch
                            }
                        }

                        // Checks repeated after the wait, because the account or the gate may have
                        // changed during those two seconds.
                        if (rejectChangedAuthority(retry)) return@launch

                        if (!checkoutAllowed()) {
                            suspendCheckoutAndReconcile(retry)
                            return@launch
                        }

                        createSession(retry)
                    }

                    // The attempt is kept with requiresAuthentication set, so
                    // onAuthenticationSucceeded can resume it from the gate.
                    DirectCheckoutResult.AuthenticationRequired,
                    DirectCheckoutResult.VerifyAccount -> {
                        val authRequired = persisted.copy(requiresAuthentication = true)

                        attemptStore.write(encodePersistedDirectPurchaseAttempt(authRequired))

                        analytics.track(
                            persisted.event(
                                DirectConversionEventName.CHECKOUT_ERROR,
                                DirectConversionResultCategory.BLOCKED,
                                DirectConversionErrorCategory.AUTHENTICATION
                            )
                        )

                        mutableUiState.value = mutableUiState.value.copy(
                            stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                            attempt = authRequired,
                            browserEvent = null
                        )
                    }

                    // The server asked for the portal. If the portal is allowed, the attempt
                    // becomes a portal flow and is persisted before the portal session is
                    // requested.
                    DirectCheckoutResult.OpenPortal -> {
                        if (!portalAllowed()) {
                            attemptStore.write(null)
                            mutableUiState.value = DirectPurchaseUiState(
                                stage = DirectPurchaseStage.BLOCKED,
                                returnServerId = persisted.returnServerId,
                                notice = DirectCheckoutNotice.SUBSCRIPTION_EXISTS
                            )
                            return@launch
                        }

                        val portal = persisted.copy(flowKind = DirectPurchaseFlowKind.PORTAL)

                        attemptStore.write(encodePersistedDirectPurchaseAttempt(portal))

                        mutableUiState.value = mutableUiState.value.copy(attempt = portal)

                        openPortalForAttempt(portal)
                    }

                    // The attempt is kept while blocked, which is the precondition openPortal
                    // checks before offering the portal.
                    DirectCheckoutResult.PaymentOverlap -> {
                        analytics.track(
                            persisted.event(
                                DirectConversionEventName.CHECKOUT_ERROR,
                                DirectConversionResultCategory.BLOCKED,
                                DirectConversionErrorCategory.PAYMENT_OVERLAP
                            )
                        )

                        mutableUiState.value = mutableUiState.value.copy(
                            stage = DirectPurchaseStage.BLOCKED,
                            attempt = persisted,
                            browserEvent = null,
                            notice = DirectCheckoutNotice.PAYMENT_OVERLAP
                        )
                    }

                    // Uses the default FULL mode.
                    DirectCheckoutResult.RefreshEntitlements -> reconcileAttempt(persisted)
                    // The attempt is discarded and plans are reloaded. runCatching stops a refresh
                    // failure from replacing the PLAN_CHANGED notice with an error.
                    DirectCheckoutResult.RefreshPlans -> {
                        attemptStore.write(null)

                        mutableUiState.value = DirectPurchaseUiState(
                            returnServerId = persisted.returnServerId,
                            notice = DirectCheckoutNotice.PLAN_CHANGED
                        )

                        runCatching { refreshPlans() }
                    }

                    // Unlike InvalidSession below, this block does not carry returnServerId.
                    DirectCheckoutResult.HideCheckout -> {
                        attemptStore.write(null)
                        mutableUiState.value = DirectPurchaseUiState(
                            stage = DirectPurchaseStage.BLOCKED,
                            notice = DirectCheckoutNotice.INVALID_SESSION,
                        )
                    }

                    DirectCheckoutResult.InvalidSession -> {
                        attemptStore.write(null)

                        mutableUiState.value = DirectPurchaseUiState(
                            stage = DirectPurchaseStage.BLOCKED,
                            returnServerId = persisted.returnServerId,
                            notice = DirectCheckoutNotice.INVALID_SESSION
                        )
                    }

                    // The attempt is kept, and the store still holds the copy written before the
                    // request, so retryPurchase can call again with the same idempotency key.
                    DirectCheckoutResult.Failed -> {
                        mutableUiState.value = mutableUiState.value.copy(
                            stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                            attempt = persisted,
                            browserEvent = null,
                            notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE
                        )
                    }
                }

            } catch (cancellation: CancellationException) {
                // Rethrown so a cancelled sessionJob ends quietly instead of being reported as a
                // network error.
                throw cancellation
            } catch (failure: Throwable) {
                // Any other exception is recorded as a retryable network error and leaves the
                // attempt available for retryPurchase.
                analytics.track(
                    persisted.event(
                        DirectConversionEventName.CHECKOUT_ERROR,
                        DirectConversionResultCategory.RETRYABLE,
                        DirectConversionErrorCategory.NETWORK
                    )
                )
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                    attempt = persisted,
                    browserEvent = null
                )
            }
        }
    }

    // Requests a billing portal session for the attempt. Eligibility is read first, but the
    // authority check runs before the answer is acted on.
    private suspend fun openPortalForAttempt(persisted: PersistedDirectPurchaseAttempt) {
        val portalEligible = portalAllowed()
        if (rejectChangedAuthority(persisted)) return
        if (!portalEligible) {
            attemptStore.write(null)
            mutableUiState.value = DirectPurchaseUiState(
                stage = DirectPurchaseStage.BLOCKED,
                notice = DirectCheckoutNotice.SUBSCRIPTION_EXISTS,
                returnServerId = persisted.returnServerId,
            )
            return
        }
        val result = repository.createPortalSession()
        if (rejectChangedAuthority(persisted)) return
        when (result) {
            // Both authentication outcomes keep the attempt and return to the gate with the
            // VERIFY_ACCOUNT notice. After sign-in, resumeAfterAuthenticationValidation opens the
            // portal again without plan validation.
            DirectPortalResult.AuthenticationRequired -> {
                val pending = persisted.copy(requiresAuthentication = true)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(pending))
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                    attempt = pending,
                    browserEvent = null,
                    notice = DirectCheckoutNotice.VERIFY_ACCOUNT,
                )
            }
            DirectPortalResult.VerifyAccount -> {
                val pending = persisted.copy(requiresAuthentication = true)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(pending))
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                    attempt = pending,
                    browserEvent = null,
                    notice = DirectCheckoutNotice.VERIFY_ACCOUNT,
                )
            }
            // The attempt is kept, and retryPurchase routes portal flows to retryPortal.
            DirectPortalResult.Retryable,
            DirectPortalResult.Failed -> {
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                    attempt = persisted,
                    browserEvent = null,
                    notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                )
            }
            // The portal is not usable, so the attempt is discarded and the flow blocked with
            // PORTAL_UNAVAILABLE.
            DirectPortalResult.NotAvailable,
            DirectPortalResult.HidePortal -> {
                attemptStore.write(null)
                mutableUiState.value = DirectPurchaseUiState(
                    stage = DirectPurchaseStage.BLOCKED,
                    notice = DirectCheckoutNotice.PORTAL_UNAVAILABLE,
                    returnServerId = persisted.returnServerId,
                )
            }
            DirectPortalResult.InvalidSession -> {
                attemptStore.write(null)
                mutableUiState.value = DirectPurchaseUiState(
                    stage = DirectPurchaseStage.BLOCKED,
                    notice = DirectCheckoutNotice.INVALID_SESSION,
                    returnServerId = persisted.returnServerId,
                )
            }
            is DirectPortalResult.SessionReady -> {
                // As with checkout sessions, the gate is checked again before the URL is handed to
                // the UI. If it is closed, the portal attempt is reconciled instead.
                if (!checkoutAllowed()) {
                    suspendCheckoutAndReconcile(
                        persisted.copy(flowKind = DirectPurchaseFlowKind.PORTAL),
                    )
                    return
                }
                val portal = persisted.copy(flowKind = DirectPurchaseFlowKind.PORTAL)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(portal))
                // The PAYMENT_OVERLAP notice stays with the open portal, and the browser event
                // carries the session URL.
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.BROWSER_OPENED,
                    attempt = portal,
                    notice = DirectCheckoutNotice.PAYMENT_OVERLAP,
                    browserEvent = DirectCheckoutBrowserEvent(url = result.session.url),
                )
            }
        }
    }

    // Launches the portal request in sessionJob so disableCheckout can cancel it.
    private fun retryPortal(persisted: PersistedDirectPurchaseAttempt) {
        sessionJob = viewModelScope.launch {
            openPortalForAttempt(persisted)
        }
    }

    // Reconciles after the portal. Whatever reconcileCheckout returns is ignored, and unless the
    // authority changed, the attempt is always cleared and the state reset to default.
    private fun reconcilePortal(persisted: PersistedDirectPurchaseAttempt) {
        if (mutableUiState.value.stage == DirectPurchaseStage.RECONCILING) return
        // Same adoption rules as reconcileAttempt: same-principal authorities are persisted and
        // retried, and any other authority blocks.
        if (!persisted.belongsTo(currentAuthority())) {
            if (persisted.hasSamePrincipal(currentAuthority())) {
                val adopted = persisted.copy(authority = currentAuthority())
                mutableUiState.value = mutableUiState.value.copy(attempt = adopted)
                viewModelScope.launch {
                    attemptStore.write(encodePersistedDirectPurchaseAttempt(adopted))
                    reconcilePortal(adopted)
                }
                return
            }
            mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
            viewModelScope.launch { attemptStore.write(null) }
            return
        }
        mutableUiState.value = mutableUiState.value.copy(
            stage = DirectPurchaseStage.RECONCILING,
            attempt = persisted,
            browserEvent = null,
            notice = DirectCheckoutNotice.PROCESSING,
        )
        reconcileJob = viewModelScope.launch {
            try {
                reconcileCheckout()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // A failed reconciliation is swallowed, so the portal flow still ends in the
                // default state.
                Unit
            }
            if (rejectChangedAuthority(persisted)) return@launch
            attemptStore.write(null)
            mutableUiState.value = DirectPurchaseUiState()
        }
    }

    // Picks the reconciliation that matches the attempt's flow kind. It is used wherever a
    // preserved attempt must be checked without knowing how it began.
    private fun reconcilePreservedAttempt(persisted: PersistedDirectPurchaseAttempt) {
        if (persisted.flowKind == DirectPurchaseFlowKind.PORTAL) {
            reconcilePortal(persisted)
        } else {
            reconcileAttempt(persisted)
        }
    }

    // Hides checkout and moves to PROCESSING rather than RECONCILING, so the guard at the start of
    // reconcileAttempt and reconcilePortal still lets the check begin.
    private fun suspendCheckoutAndReconcile(persisted: PersistedDirectPurchaseAttempt) {
        mutableUiState.value = mutableUiState.value.copy(
            stage = DirectPurchaseStage.PROCESSING,
            attempt = persisted,
            notice = DirectCheckoutNotice.PROCESSING,
            browserEvent = null,
            checkoutHidden = true,
        )
        reconcilePreservedAttempt(persisted)
    }

    // Returns true when the signed-in authority no longer matches the attempt and the flow was redirected.
    private suspend fun rejectChangedAuthority(persisted: PersistedDirectPurchaseAttempt): Boolean {
        // The same-principal case persists the adopted attempt and shows its processingState. The
        // caller stops, so the result it obtained is dropped and the user can check again from
        // that state.
        val authority = currentAuthority()
        if (persisted.belongsTo(authority)) return false
        if (persisted.hasSamePrincipal(authority)) {
            val adopted = persisted.copy(authority = authority)
            attemptStore.write(encodePersistedDirectPurchaseAttempt(adopted))
            mutableUiState.value = adopted.processingState()
            return true
        }
        // A different principal clears everything and blocks. The returned true tells the caller
        // to stop.
        attemptStore.write(null)
        mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
        return true
    }
}

/**
 * 30 × 60 × 1000 = 1,800,000 ms, which is thirty minutes. It is the window in which stored or
 * remembered attempts are still rechecked.
 */
internal const val DIRECT_PENDING_ATTEMPT_MAX_AGE_MILLIS: Long = 30 * 60 * 1000L
/**
 * decodePersistedDirectPurchaseAttempt rejects any stored record whose version differs from this
 * value.
 */
private const val DIRECT_PURCHASE_ATTEMPT_SCHEMA_VERSION = 2

/**
 * Parser used only when decoding stored attempts.
 */
private val DirectPurchaseJson =
    Json {
        ignoreUnknownKeys = true
    }

/**
 * Maps the stored attempt to the repository's request type. Only plan, variant and idempotency key
 * are sent.
 */
internal fun PersistedDirectPurchaseAttempt.checkoutAttempt(): DirectCheckoutAttempt =
    DirectCheckoutAttempt(
        planId = planId,
        variant = variant,
        idempotencyKey = idempotencyKey,
    )

/**
 * restoredContext is true whenever the attempt recorded a returnServerId.
 */
internal fun PersistedDirectPurchaseAttempt.event(
    name: DirectConversionEventName,
    resultCategory: DirectConversionResultCategory? = null,
    errorCategory: DirectConversionErrorCategory? = null,
): DirectConversionEvent =
    DirectConversionEvent(
        name = name,
        entrySource = entrySource,
        checkoutVariant = variant,
        resultCategory = resultCategory,
        errorCategory = errorCategory,
        restoredContext = returnServerId != null,
    )

/**
 * Writes the attempt as flat JSON with snake_case keys. Optional values are written only when
 * present, which is what the decoder expects.
 */
internal fun encodePersistedDirectPurchaseAttempt(attempt: PersistedDirectPurchaseAttempt): String =
    buildJsonObject {
        put("schema_version", DIRECT_PURCHASE_ATTEMPT_SCHEMA_VERSION)
        put("plan_id", attempt.planId)
        put("variant", attempt.variant.wireValue)
        put("idempotency_key", attempt.idempotencyKey)
        // Enums are stored by name, so renaming a constant makes older records fail to decode and
        // be discarded.
        put("entry_source", attempt.entrySource.name)
        attempt.returnServerId?.let { put("return_server_id", it) }
        put("created_at_epoch_millis", attempt.createdAtEpochMillis)
        put("requires_authentication", attempt.requiresAuthentication)
        put("requires_post_authentication_validation", attempt.requiresPostAuthenticationValidation)
        put("flow_kind", attempt.flowKind.name)
        // The three authority fields are written together. The decoder requires id and generation
        // whenever a type is present.
        attempt.authority?.also { value ->
            put("authority_type", value.type)
            put("authority_id", value.authorityId)
            put("auth_generation", value.authGeneration)
        }
    }.toString()

/**
 * Returns null for blank input and for any record that fails a check. Every require,
 * requireNotNull or enum valueOf failure throws inside runCatching and becomes null.
 */
internal fun decodePersistedDirectPurchaseAttempt(value: String?): PersistedDirectPurchaseAttempt? {
    if (value.isNullOrBlank()) return null
    return runCatching {
        val root = DirectPurchaseJson.parseToJsonElement(value).jsonObject
        // The version must equal DIRECT_PURCHASE_ATTEMPT_SCHEMA_VERSION exactly. A record lacking
        // the field, or written with another version, is discarded.
        require(root["schema_version"]?.jsonPrimitive?.longOrNull == DIRECT_PURCHASE_ATTEMPT_SCHEMA_VERSION.toLong())
        val planId = requireNotNull(root["plan_id"]?.jsonPrimitive?.contentOrNull)
        require(planId.isNotBlank())
        // An unknown wire value makes fromWireValue return null, which requireNotNull turns into a
        // rejection.
        val variant = requireNotNull(DirectCheckoutVariant.fromWireValue(root["variant"]?.jsonPrimitive?.contentOrNull))
        val idempotencyKey = requireNotNull(root["idempotency_key"]?.jsonPrimitive?.contentOrNull)
        // The key must be non-blank and at most 255 characters. For example, 255 characters is
        // accepted and 256 rejects the whole record.
        require(idempotencyKey.isNotBlank() && idempotencyKey.length <= 255)
        // Flags missing from the record default to false and a missing flow kind defaults to
        // PURCHASE. Authority is restored only when authority_type is present.
        PersistedDirectPurchaseAttempt(
            planId = planId,
            variant = variant,
            idempotencyKey = idempotencyKey,
            entrySource = DirectConversionEntrySource.valueOf(requireNotNull(root["entry_source"]?.jsonPrimitive?.contentOrNull)),
            returnServerId = root["return_server_id"]?.jsonPrimitive?.contentOrNull,
            createdAtEpochMillis = requireNotNull(root["created_at_epoch_millis"]?.jsonPrimitive?.longOrNull),
            requiresAuthentication = root["requires_authentication"]?.jsonPrimitive?.booleanOrNull ?: false,
            requiresPostAuthenticationValidation = root["requires_post_authentication_validation"]?.jsonPrimitive?.booleanOrNull ?: false,
            authority = root["authority_type"]?.jsonPrimitive?.contentOrNull?.let { type ->
                DirectPurchaseAuthority(
                    type = type,
                    authorityId = requireNotNull(root["authority_id"]?.jsonPrimitive?.contentOrNull),
                    authGeneration = requireNotNull(root["auth_generation"]?.jsonPrimitive?.longOrNull),
                )
            },
            flowKind = root["flow_kind"]?.jsonPrimitive?.contentOrNull?.let(DirectPurchaseFlowKind::valueOf) ?: DirectPurchaseFlowKind.PURCHASE,
        )
    }.getOrNull()
}

/**
 * Recent means created between 0 and 1,800,000 ms before now, inclusive. For example, created at
 * 1,000 and checked at 1,801,000 is recent, while one millisecond later is not. A creation time in
 * the future gives a negative difference and is never recent.
 */
internal fun PersistedDirectPurchaseAttempt.isRecent(nowMillis: Long): Boolean =
    nowMillis - createdAtEpochMillis in 0..DIRECT_PENDING_ATTEMPT_MAX_AGE_MILLIS

/**
 * Stage chosen by priority: a pending sign-in shows the gate, and a pending post-sign-in
 * validation shows a recoverable error so retryPurchase resumes validation. Otherwise the stage is
 * PROCESSING.
 */
internal fun PersistedDirectPurchaseAttempt.processingState(): DirectPurchaseUiState =
    DirectPurchaseUiState(
        stage = when {
            requiresAuthentication -> DirectPurchaseStage.AWAITING_AUTHENTICATION
            requiresPostAuthenticationValidation -> DirectPurchaseStage.RECOVERABLE_ERROR
            else -> DirectPurchaseStage.PROCESSING
        },
        attempt = this,
        entrySource = entrySource,
        returnServerId = returnServerId,
    )

/**
 * An attempt without a stored authority belongs to anyone. Otherwise it needs equality with the
 * current authority, so a null current authority never matches a stored one.
 */
internal fun PersistedDirectPurchaseAttempt.belongsTo(currentAuthority: DirectPurchaseAuthority?): Boolean =
    authority == null || authority == currentAuthority

/**
 * Compares only type and authorityId, ignoring any other authority fields, and is false whenever
 * either side is null. Callers use it to rebind an attempt instead of blocking it.
 */
internal fun PersistedDirectPurchaseAttempt.hasSamePrincipal(currentAuthority: DirectPurchaseAuthority?): Boolean =
    authority != null && currentAuthority != null &&
        authority.type == currentAuthority.type &&
        authority.authorityId == currentAuthority.authorityId
