package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.data.DirectCheckoutRepository
import com.elteto.core.data.DirectPortalResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Drives one direct checkout attempt through authentication, session creation, the external
 * browser and reconciliation. It mirrors the live attempt into attemptStore so that a restart can
 * pick it up. All state is read and written on viewModelScope, and the checks between suspensions
 * rely on that.
 */
internal class DirectPurchaseFlowViewModel(
    private val repository: DirectCheckoutRepository,
    private val attemptStore: DirectPurchaseAttemptStore,
    private val reconcileCheckout: suspend () -> DirectCheckoutReconciliation,
    private val refreshCheckoutOnce: suspend () -> DirectCheckoutReconciliation = reconcileCheckout,
    private val validateAfterAuthentication: suspend (PersistedDirectPurchaseAttempt) -> Boolean = { true },
    private val checkoutAllowed: suspend () -> Boolean = { true },
    private val currentAuthority: () -> DirectPurchaseAuthority = { DirectPurchaseAuthority(type = "guest") },
    private val awaitCurrentAuthority: suspend () -> DirectPurchaseAuthority = { currentAuthority() },
    private val analytics: DirectConversionAnalytics = NoOpDirectConversionAnalytics,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
    private val refreshPlans: suspend () -> Unit = {},
    private val portalAllowed: suspend () -> Boolean = { true },
) : ViewModel() {
    private val mutableUiState = MutableStateFlow(DirectPurchaseUiState())
    // The attempt most recently ended without a confirmed payment. A later successful browser
    // return, a retry or a silent refresh can still confirm it while it is recent. It is cleared
    // on payment and when a new purchase begins.
    private var lastEndedAttempt: PersistedDirectPurchaseAttempt? = null
    private var reconcileJob: Job? = null
    private var sessionJob: Job? = null
    // Bumped by beginPurchase. Coroutines that captured an older value must not act on a restored
    // or ended attempt.
    private var restoreGeneration: Long = 0
    private val inProgressResentKeys = mutableSetOf<String>()
    // The mode of the reconcile that is running. onBrowserReturned reads it to decide whether a
    // SUCCESS return should restart the reconcile as FULL.
    private var activeReconcileMode: DirectReconcileMode = DirectReconcileMode.FULL
    val uiState: StateFlow<DirectPurchaseUiState> = mutableUiState.asStateFlow()

    init {
        // Picks up an attempt left in the store by an earlier session and checks it once in the background.
        viewModelScope.launch {
            val encoded = attemptStore.read()
            val persisted = decodePersistedDirectPurchaseAttempt(encoded)
            // Captured before the suspension below, so a beginPurchase that runs meanwhile cancels
            // this restore.
            val generation = restoreGeneration
            if (persisted == null ||
                mutableUiState.value.stage != DirectPurchaseStage.IDLE
            ) {
                return@launch
            }
            val authority = awaitCurrentAuthority()
            // Each check covers something that may have changed while the authority was awaited: a
            // newer purchase, a state change made by the UI, or a rewrite of the stored attempt.
            if (generation != restoreGeneration ||
                mutableUiState.value.stage != DirectPurchaseStage.IDLE ||
                attemptStore.read() != encoded
            ) {
                return@launch
            }
            // The attempt survives only for the same owner. A changed authority for the same
            // principal is adopted, and anything else is dropped.
            val continuity = when {
                persisted.belongsTo(authority) -> persisted
                hasSamePrincipal(persisted, authority) -> persisted.copy(authority = authority)
                else -> null
            }
            // The store is cleared even when the attempt is kept. From here on the attempt lives
            // only in lastEndedAttempt and is never shown as in progress.
            attemptStore.write(null)
            // Attempts stopped before or during authentication are not resumed. An attempt that is
            // no longer recent is not checked.
            if (continuity == null ||
                continuity.requiresAuthentication ||
                continuity.requiresPostAuthenticationValidation ||
                !isRecent(continuity, nowMillis())
            ) {
                return@launch
            }
            lastEndedAttempt = continuity
            silentlyRefresh(continuity)
        }
    }

    fun beginPurchase(
        planId: String,
        variant: String,
        entrySource: DirectConversionEntrySource,
        isVerifiedPersistentAccount: Boolean,
        returnServerId: String? = null,
    ) {
        val current = mutableUiState.value
        // Only one attempt at a time. Repeated taps while an attempt exists do nothing.
        if (current.stage.isPurchaseActive() || current.attempt != null) return
        restoreGeneration += 1
        // This stops a later browser return or retry from reconciling the previous, ended attempt.
        lastEndedAttempt = null
        val request = repository.newPurchase(planId, variant)
        val persisted = PersistedDirectPurchaseAttempt(
            planId = request.planId,
            variant = request.variant,
            attemptId = request.idempotencyKey,
            entrySource = entrySource,
            returnServerId = returnServerId,
            startedAtEpochMillis = nowMillis(),
            requiresAuthentication = !isVerifiedPersistentAccount,
            authority = currentAuthority(),
        )
        analytics.track(
            DirectConversionEvent(
                name = DirectConversionEventName.PAYMENT_METHOD_TAP,
                entrySource = entrySource,
                variant = variant,
                stage = if (isVerifiedPersistentAccount) {
                    DirectPurchaseStage.CREATING_SESSION
                } else {
                    DirectPurchaseStage.AWAITING_AUTHENTICATION
                },
                serverRestore = returnServerId != null,
            ),
        )
        if (!isVerifiedPersistentAccount) {
            analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_AUTH_GATE))
            // The UI state is set synchronously. The store write follows in a coroutine and may
            // land after this returns.
            mutableUiState.value = DirectPurchaseUiState(
                stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                attempt = persisted,
                entrySource = entrySource,
                returnServerId = returnServerId,
            )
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

    fun cancelAuthentication() {
        if (mutableUiState.value.stage != DirectPurchaseStage.AWAITING_AUTHENTICATION) return
        mutableUiState.value = DirectPurchaseUiState()
        viewModelScope.launch { attemptStore.write(null) }
    }

    fun onAuthenticationSucceeded() {
        val current = mutableUiState.value
        if (current.stage != DirectPurchaseStage.AWAITING_AUTHENTICATION) return
        val persisted = current.attempt ?: return
        // The stage changes before the coroutine starts, so a second call fails the
        // AWAITING_AUTHENTICATION check and cannot start a second resume.
        mutableUiState.value = current.copy(stage = DirectPurchaseStage.CREATING_SESSION)
        analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_AUTH_COMPLETED))
        resumeAfterAuthenticationValidation(persisted)
    }

    private fun resumeAfterAuthenticationValidation(pending: PersistedDirectPurchaseAttempt) {
        viewModelScope.launch {
            val authority = currentAuthority()
            val pendingAuthority = pending.authority
            // An attempt made by a guest may be taken over by whoever signs in. A non-guest
            // attempt may continue only under the same principal.
            val persistedAuthorityIsUnsafe = pendingAuthority != null &&
                pendingAuthority.type != "guest" &&
                !hasSamePrincipal(pending, authority)
            if (persistedAuthorityIsUnsafe) {
                attemptStore.write(null)
                mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
                return@launch
            }
            // The attempt is stored with requiresPostAuthenticationValidation = true before
            // validating. If the process dies mid-validation, the restore in init skips it.
            val attempt = pending.copy(
                requiresAuthentication = false,
                requiresPostAuthenticationValidation = true,
                authority = authority,
            )
            attemptStore.write(encodePersistedDirectPurchaseAttempt(attempt))
            mutableUiState.value = mutableUiState.value.copy(attempt = attempt)
            // Portal attempts skip plan validation and go straight to the portal.
            if (attempt.flowKind == DirectPurchaseFlowKind.PORTAL) {
                val completed = attempt.copy(requiresPostAuthenticationValidation = false)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(completed))
                mutableUiState.value = mutableUiState.value.copy(attempt = completed)
                openPortalForAttempt(completed)
                return@launch
            }
            // Cancellation is rethrown so that cancelling the coroutine is not reported as a
            // failed validation.
            val validation = try {
                Result.success(validateAfterAuthentication(attempt))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // The attempt keeps requiresPostAuthenticationValidation = true, so retryPurchase
            // sends it back through validation rather than into createSession.
            validation.onFailure {
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                    attempt = attempt,
                    browserEvent = null,
                    notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                )
                return@launch
            }
            if (validation.getOrThrow()) {
                val resumed = attempt.copy(requiresPostAuthenticationValidation = false)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(resumed))
                mutableUiState.value = mutableUiState.value.copy(attempt = resumed)
                analytics.track(resumed.event(DirectConversionEventName.CHECKOUT_REQUESTED))
                createSession(resumed)
            } else {
                analytics.track(
                    attempt.event(
                        DirectConversionEventName.CHECKOUT_ERROR,
                        result = DirectConversionResultCategory.BLOCKED,
                        error = DirectConversionErrorCategory.PLAN_CHANGED,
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

    fun retryPurchase() {
        val current = mutableUiState.value
        // With no live attempt, only a recent lastEndedAttempt can be rechecked. Otherwise the
        // call does nothing.
        if (
            current.stage == DirectPurchaseStage.IDLE &&
            current.attempt == null &&
            current.notice == DirectCheckoutNotice.PROCESSING
        ) {
            lastEndedAttempt?.takeIf { isRecent(it, nowMillis()) }?.let {
                reconcileAttempt(it, DirectReconcileMode.CHECK)
            }
            return
        }
        val persisted = current.attempt ?: return
        when (current.stage) {
            DirectPurchaseStage.PROCESSING -> {
                if (persisted.flowKind == DirectPurchaseFlowKind.PORTAL) {
                    reconcilePortal(persisted)
                } else {
                    reconcileAttempt(persisted, DirectReconcileMode.CHECK)
                }
            }
            // The retry resumes at the step that failed: post-authentication validation, the
            // portal, or session creation.
            DirectPurchaseStage.RECOVERABLE_ERROR -> {
                mutableUiState.value = current.copy(
                    stage = DirectPurchaseStage.CREATING_SESSION,
                    notice = null,
                    browserUrl = null,
                    browserEvent = null,
                )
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

    fun consumeBrowserEvent(eventId: String) {
        val current = mutableUiState.value
        // The id must match, so consuming an older event cannot clear a newer one.
        if (current.browserEvent?.id == eventId) {
            mutableUiState.value = current.copy(browserEvent = null)
        }
    }

    fun onBrowserLaunchFailed(eventId: String) {
        val current = mutableUiState.value
        val event = current.browserEvent
        if (
            current.stage != DirectPurchaseStage.BROWSER_OPENED ||
            event?.id != eventId
        ) {
            return
        }
        // The URL is kept in browserUrl after the event is cleared. The check above guarantees
        // that event is non-null here.
        mutableUiState.value = current.copy(
            stage = DirectPurchaseStage.RECOVERABLE_ERROR,
            browserEvent = null,
            notice = DirectCheckoutNotice.BROWSER_UNAVAILABLE,
            browserUrl = event?.url,
        )
    }

    fun abandonPendingPurchase() {
        val current = mutableUiState.value
        if (current.stage == DirectPurchaseStage.IDLE && current.attempt == null) {
            if (current.notice != null) {
                mutableUiState.value = current.copy(notice = null)
            }
            return
        }
        // Only attempts with no possible payment in flight can be abandoned. Other stages are left
        // as they are.
        if (
            current.stage in
            setOf(DirectPurchaseStage.AWAITING_AUTHENTICATION, DirectPurchaseStage.BLOCKED)
        ) {
            mutableUiState.value = DirectPurchaseUiState()
            viewModelScope.launch { attemptStore.write(null) }
        }
    }

    fun disableCheckout() {
        val current = mutableUiState.value
        // With no attempt, or one still waiting for authentication, no payment can exist, so the
        // flow is simply blocked.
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
        // The session request may already have reached the server. The attempt is cancelled
        // locally and then reconciled rather than discarded.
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
        // In later stages the attempt is kept and only hidden. Stages where payment may be
        // underway show PROCESSING.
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

    fun enableCheckout() {
        val current = mutableUiState.value
        if (!current.checkoutHidden) return
        // With no attempt, this also drops the BLOCKED and INVALID_SESSION state that
        // disableCheckout set.
        mutableUiState.value = if (current.attempt == null) {
            DirectPurchaseUiState()
        } else {
            current.copy(checkoutHidden = false)
        }
    }

    fun openPortal() {
        val current = mutableUiState.value
        val persisted = current.attempt ?: return
        // The portal is offered only from the PAYMENT_OVERLAP block.
        if (
            current.stage != DirectPurchaseStage.BLOCKED ||
            current.notice != DirectCheckoutNotice.PAYMENT_OVERLAP
        ) {
            return
        }
        viewModelScope.launch {
            // The identity check aborts if the state changed while portalAllowed() was suspended,
            // for example when a second tap already moved the flow on.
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

    fun consumePaidConfirmation() {
        if (mutableUiState.value.stage == DirectPurchaseStage.PAID_CONFIRMED) {
            mutableUiState.value = DirectPurchaseUiState()
        }
    }

    fun onBrowserReturned(result: CheckoutReturnResult? = null) {
        val current = mutableUiState.value
        val persisted = current.attempt
        if (persisted == null) {
            // Without a live attempt, only a SUCCESS return while idle reopens a recent ended
            // attempt, and it gets a FULL reconcile.
            lastEndedAttempt
                ?.takeIf {
                    result == CheckoutReturnResult.SUCCESS &&
                        current.stage == DirectPurchaseStage.IDLE &&
                        isRecent(it, nowMillis())
                }
                ?.let { reconcileAttempt(it, DirectReconcileMode.FULL) }
            return
        }
        if (
            current.stage !in setOf(
                DirectPurchaseStage.BROWSER_OPENED,
                DirectPurchaseStage.PROCESSING,
                DirectPurchaseStage.RECONCILING,
            )
        ) {
            return
        }
        // The return result is ignored for portals, because every portal reconcile ends the same
        // way.
        if (persisted.flowKind == DirectPurchaseFlowKind.PORTAL) {
            if (current.stage == DirectPurchaseStage.RECONCILING) return
            reconcilePortal(persisted)
            return
        }
        // On cancel the attempt ends locally at once. The one-shot refresh can still confirm a
        // payment that went through, because endCheckWithoutConfirmation has just made it
        // lastEndedAttempt.
        if (result == CheckoutReturnResult.CANCEL) {
            reconcileJob?.cancel()
            viewModelScope.launch {
                endCheckWithoutConfirmation(persisted, DirectCheckoutNotice.CHECKOUT_NOT_COMPLETED)
                silentlyRefresh(persisted)
            }
            return
        }
        if (current.stage != DirectPurchaseStage.RECONCILING) {
            // SUCCESS reconciles fully. A return while already PROCESSING is a plain check. Any
            // other return uses RETURN mode.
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
            // A SUCCESS return upgrades a weaker reconcile already running. The stage leaves
            // RECONCILING first, because reconcileAttempt returns early in that stage.
            reconcileJob?.cancel()
            mutableUiState.value = current.copy(stage = DirectPurchaseStage.PROCESSING)
            reconcileAttempt(persisted, DirectReconcileMode.FULL)
        }
    }

    // Confirms payment for an ended attempt without showing progress. Results other than
    // PaidConfirmed change nothing.
    private suspend fun silentlyRefresh(persisted: PersistedDirectPurchaseAttempt) {
        val generation = restoreGeneration
        val result = refreshOnceOrProcessing()
        val current = mutableUiState.value
        // Confirmation needs all of these after the suspension: no new purchase, the same ended
        // attempt, an idle UI with no attempt, and the same owner.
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

    // Any failure counts as Processing, which silentlyRefresh ignores.
    private suspend fun refreshOnceOrProcessing(): DirectCheckoutReconciliation =
        try {
            refreshCheckoutOnce()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            DirectCheckoutReconciliation.Processing
        }

    private fun reconcileAttempt(
        persisted: PersistedDirectPurchaseAttempt,
        mode: DirectReconcileMode = DirectReconcileMode.FULL,
    ) {
        // At most one reconcile runs at a time.
        if (mutableUiState.value.stage == DirectPurchaseStage.RECONCILING) return
        if (!persisted.belongsTo(currentAuthority())) {
            // For the same principal under a new authority, the adopted attempt is stored before
            // the reconcile is retried with it.
            if (hasSamePrincipal(persisted, currentAuthority())) {
                val adopted = persisted.copy(authority = currentAuthority())
                mutableUiState.value = mutableUiState.value.copy(attempt = adopted)
                viewModelScope.launch {
                    attemptStore.write(encodePersistedDirectPurchaseAttempt(adopted))
                    reconcileAttempt(adopted, mode)
                }
                return
            }
            // An attempt owned by someone else is dropped and the flow blocked.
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
        activeReconcileMode = mode
        reconcileJob = viewModelScope.launch {
            val result = try {
                reconcileCheckout()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                DirectCheckoutReconciliation.Processing
            }
            // The account may have changed while reconciling. If so, the result is discarded.
            if (rejectChangedAuthority(persisted)) return@launch
            when (result) {
                is DirectCheckoutReconciliation.PaidConfirmed -> confirmPaid(persisted)
                DirectCheckoutReconciliation.Unpaid,
                DirectCheckoutReconciliation.Expired -> {
                    // The not-completed event is counted only for purchases, but every flow kind
                    // ends the same way.
                    if (persisted.flowKind == DirectPurchaseFlowKind.PURCHASE) {
                        analytics.track(
                            persisted.event(
                                DirectConversionEventName.CHECKOUT_NOT_COMPLETED,
                                result = DirectConversionResultCategory.FAILED,
                            ),
                        )
                    }
                    endCheckWithoutConfirmation(persisted, DirectCheckoutNotice.CHECKOUT_NOT_COMPLETED)
                }
                is DirectCheckoutReconciliation.Retryable -> suspendCheckoutAndReconcile(persisted)
                DirectCheckoutReconciliation.Processing -> {
                    // A pending payment is shown as PROCESSING after a FULL or CHECK reconcile.
                    // After RETURN it becomes a recoverable error that the user can retry.
                    when (mode) {
                        DirectReconcileMode.FULL -> {
                            mutableUiState.value = mutableUiState.value.copy(
                                stage = DirectPurchaseStage.PROCESSING,
                                browserEvent = null,
                                notice = DirectCheckoutNotice.PROCESSING,
                            )
                            analytics.track(
                                persisted.event(DirectConversionEventName.CHECKOUT_PROCESSING),
                            )
                        }
                        DirectReconcileMode.RETURN -> {
                            mutableUiState.value = mutableUiState.value.copy(
                                stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                                browserEvent = null,
                                notice = DirectCheckoutNotice.PROCESSING,
                            )
                            analytics.track(
                                persisted.event(
                                    DirectConversionEventName.CHECKOUT_ERROR,
                                    result = DirectConversionResultCategory.RETRYABLE,
                                    error = DirectConversionErrorCategory.CHECKOUT_PROCESSING,
                                ),
                            )
                        }
                        DirectReconcileMode.CHECK -> {
                            mutableUiState.value = mutableUiState.value.copy(
                                stage = DirectPurchaseStage.PROCESSING,
                                browserEvent = null,
                                notice = DirectCheckoutNotice.PROCESSING,
                            )
                            analytics.track(
                                persisted.event(
                                    DirectConversionEventName.CHECKOUT_PROCESSING,
                                    result = DirectConversionResultCategory.MANUAL_RETRY,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }

    private suspend fun confirmPaid(persisted: PersistedDirectPurchaseAttempt) {
        analytics.track(
            persisted.event(
                DirectConversionEventName.ENTITLEMENT_CONFIRMED,
                result = DirectConversionResultCategory.PAID,
            ),
        )
        // The store and lastEndedAttempt are cleared so no later return, retry or refresh
        // reconciles this attempt again.
        attemptStore.write(null)
        lastEndedAttempt = null
        val destination = deriveDirectPremiumPresentation(
            entrySource = persisted.entrySource,
            hasCompletedFirstConnection = false,
            isSingleLocation = false,
        ).successDestination
        mutableUiState.value = DirectPurchaseUiState(
            stage = DirectPurchaseStage.PAID_CONFIRMED,
            entrySource = persisted.entrySource,
            successDestination = destination,
            returnServerId = persisted.returnServerId,
            showConnectionNetworkHint =
                destination == DirectPremiumSuccessDestination.CONNECTION_RECOVERY,
        )
    }

    private suspend fun endCheckWithoutConfirmation(
        persisted: PersistedDirectPurchaseAttempt,
        notice: DirectCheckoutNotice,
    ) {
        attemptStore.write(null)
        // The attempt stays as lastEndedAttempt so a late confirmation remains possible.
        lastEndedAttempt = persisted
        mutableUiState.value = DirectPurchaseUiState(
            entrySource = persisted.entrySource,
            returnServerId = persisted.returnServerId,
            notice = notice,
            checkoutHidden = mutableUiState.value.checkoutHidden,
        )
    }

    private fun createSession(persisted: PersistedDirectPurchaseAttempt) {
        // Kept in sessionJob so that disableCheckout can cancel it.
        sessionJob = viewModelScope.launch {
            val session = try {
                // The authority is read when the request is sent, not taken from the stored
                // attempt.
                repository.createSession(persisted.attempt(authority = currentAuthority()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                mutableUiState.value = DirectPurchaseUiState(
                    stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                    attempt = persisted,
                    notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                    returnServerId = persisted.returnServerId,
                )
                return@launch
            }
            when (session) {
                DirectCheckoutSessionResult.AuthenticationRequired -> {
                    val pending = persisted.copy(requiresAuthentication = true)
                    attemptStore.write(encodePersistedDirectPurchaseAttempt(pending))
                    mutableUiState.value = mutableUiState.value.copy(
                        stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                        attempt = pending,
                        notice = DirectCheckoutNotice.VERIFY_ACCOUNT,
                    )
                }
                // Same as AuthenticationRequired except that the auth gate is also tracked.
                DirectCheckoutSessionResult.VerifyAccount -> {
                    val pending = persisted.copy(requiresAuthentication = true)
                    attemptStore.write(encodePersistedDirectPurchaseAttempt(pending))
                    mutableUiState.value = mutableUiState.value.copy(
                        stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                        attempt = pending,
                        notice = DirectCheckoutNotice.VERIFY_ACCOUNT,
                    )
                    analytics.track(pending.event(DirectConversionEventName.CHECKOUT_AUTH_GATE))
                }
                DirectCheckoutSessionResult.RejectedInput -> {
                    analytics.track(
                        persisted.event(
                            DirectConversionEventName.CHECKOUT_ERROR,
                            result = DirectConversionResultCategory.BLOCKED,
                            error = DirectConversionErrorCategory.INVALID_INPUT,
                        ),
                    )
                    // If the account changed, the attempt is handed to the new owner or blocked,
                    // and it is not reported as invalid.
                    if (rejectChangedAuthority(persisted)) return@launch
                    attemptStore.write(null)
                    mutableUiState.value = DirectPurchaseUiState(
                        stage = DirectPurchaseStage.BLOCKED,
                        notice = DirectCheckoutNotice.INVALID_SESSION,
                        returnServerId = persisted.returnServerId,
                    )
                }
                DirectCheckoutSessionResult.FallbackAvailable -> {
                    analytics.track(
                        persisted.event(
                            DirectConversionEventName.CHECKOUT_ERROR,
                            result = DirectConversionResultCategory.FAILED,
                            error = DirectConversionErrorCategory.CHECKOUT_FALLBACK,
                        ),
                    )
                    // The attempt and the store entry are kept here, so abandonPendingPurchase can
                    // still clear them.
                    mutableUiState.value = mutableUiState.value.copy(
                        stage = DirectPurchaseStage.BLOCKED,
                        notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                        attempt = persisted,
                    )
                }
                DirectCheckoutSessionResult.SubscriptionExists -> {
                    analytics.track(
                        persisted.event(
                            DirectConversionEventName.CHECKOUT_ERROR,
                            result = DirectConversionResultCategory.BLOCKED,
                            error = DirectConversionErrorCategory.SUBSCRIPTION_EXISTS,
                        ),
                    )
                    openPortalForAttempt(persisted)
                }
                is DirectCheckoutSessionResult.SessionVersionMismatch,
                is DirectCheckoutSessionResult.PlanChanged -> {
                    analytics.track(
                        persisted.event(
                            DirectConversionEventName.CHECKOUT_ERROR,
                            result = DirectConversionResultCategory.BLOCKED,
                            error = DirectConversionErrorCategory.PLAN_CHANGED,
                        ),
                    )
                    attemptStore.write(null)
                    // The plans are refreshed before the blocked state is shown.
                    refreshPlans()
                    mutableUiState.value = DirectPurchaseUiState(
                        stage = DirectPurchaseStage.BLOCKED,
                        returnServerId = persisted.returnServerId,
                    )
                }
                DirectCheckoutSessionResult.Ready -> {
                    // When checkout may not open, the attempt is checked instead, because a
                    // session already exists on the server.
                    if (!checkoutAllowed()) {
                        analytics.track(
                            persisted.event(
                                DirectConversionEventName.CHECKOUT_REDIRECT_FAILED,
                                result = DirectConversionResultCategory.FAILED,
                                error = DirectConversionErrorCategory.CHECKOUT_FALLBACK,
                            ),
                        )
                        reconcileAttempt(persisted, DirectReconcileMode.CHECK)
                        return@launch
                    }
                    // The attempt is written before the browser event is emitted, so a restart
                    // finds it and runs the silent check.
                    attemptStore.write(encodePersistedDirectPurchaseAttempt(persisted))
                    mutableUiState.value = mutableUiState.value.copy(
                        stage = DirectPurchaseStage.BROWSER_OPENED,
                        attempt = persisted,
                        notice = null,
                        browserUrl = null,
                        browserEvent = DirectCheckoutBrowserEvent(url = PremiumApi.CHECKOUT_URL),
                    )
                    analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_SESSION_CREATED))
                    analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_OPENED))
                }
                is DirectCheckoutSessionResult.Retryable ->
                    mutableUiState.value = DirectPurchaseUiState(
                        stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                        attempt = persisted,
                        notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                        returnServerId = persisted.returnServerId,
                    )
            }
        }
    }

    private suspend fun openPortalForAttempt(persisted: PersistedDirectPurchaseAttempt) {
        val portalEligible = portalAllowed()
        // The authority is checked again after each suspension, because the account may change
        // during either call.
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
            DirectPortalResult.Retryable,
            DirectPortalResult.Failed -> {
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                    attempt = persisted,
                    browserEvent = null,
                    notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE,
                )
            }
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
                // When checkout may not open, the attempt is hidden and reconciled as a portal
                // attempt instead of opening the portal.
                if (!checkoutAllowed()) {
                    suspendCheckoutAndReconcile(
                        persisted.copy(flowKind = DirectPurchaseFlowKind.PORTAL),
                    )
                    return
                }
                val portal = persisted.copy(flowKind = DirectPurchaseFlowKind.PORTAL)
                attemptStore.write(encodePersistedDirectPurchaseAttempt(portal))
                mutableUiState.value = mutableUiState.value.copy(
                    stage = DirectPurchaseStage.BROWSER_OPENED,
                    attempt = portal,
                    notice = DirectCheckoutNotice.PAYMENT_OVERLAP,
                    browserEvent = DirectCheckoutBrowserEvent(url = result.session.url),
                )
            }
        }
    }

    private fun retryPortal(persisted: PersistedDirectPurchaseAttempt) {
        sessionJob = viewModelScope.launch {
            openPortalForAttempt(persisted)
        }
    }

    // Uses the same single-run guard and authority adoption as reconcileAttempt.
    private fun reconcilePortal(persisted: PersistedDirectPurchaseAttempt) {
        if (mutableUiState.value.stage == DirectPurchaseStage.RECONCILING) return
        if (!persisted.belongsTo(currentAuthority())) {
            if (hasSamePrincipal(persisted, currentAuthority())) {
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
            // The reconcile result is not used. Every portal reconcile ends by clearing the store
            // and returning to idle.
            reconcileCheckout()
            if (rejectChangedAuthority(persisted)) return@launch
            attemptStore.write(null)
            mutableUiState.value = DirectPurchaseUiState()
        }
    }

    private fun reconcilePreservedAttempt(persisted: PersistedDirectPurchaseAttempt) {
        if (persisted.flowKind == DirectPurchaseFlowKind.PORTAL) {
            reconcilePortal(persisted)
        } else {
            // Purchases use the default FULL mode.
            reconcileAttempt(persisted)
        }
    }

    private fun suspendCheckoutAndReconcile(persisted: PersistedDirectPurchaseAttempt) {
        // The stage is set to PROCESSING, not RECONCILING, so the reconcile guard lets the call
        // below run.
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
        val authority = currentAuthority()
        if (persisted.belongsTo(authority)) return false
        // A true return makes the caller stop. The result it holds belongs to the old authority
        // and is dropped.
        if (hasSamePrincipal(persisted, authority)) {
            val adopted = persisted.copy(authority = authority)
            attemptStore.write(encodePersistedDirectPurchaseAttempt(adopted))
            mutableUiState.value = processingState(adopted)
            return true
        }
        attemptStore.write(null)
        mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
        return true
    }
}
