/*
 * Drives a checkout purchase through authentication, portal-session creation, a browser hand-off
 * and a post-return reconcile, and publishes each step as a DirectPurchaseUiState through
 * uiStateFlow. beginPurchase builds a CheckoutSession and either waits for authentication or
 * launches processCheckout, whose session result picks the next stage. Browser and resume
 * callbacks then call routeCheckout or routePortalCheckout, which enter RECONCILING and run a job
 * that parks the attempt in pendingCheckout. Routing steps first check the attempt against
 * currentAuthority and then rebind it, block, or proceed. attemptStore holds the attempt while it
 * must survive and is cleared when the flow ends or is blocked; sessionVersion and pendingCheckout
 * identity keep a stale reconcile from confirming a newer purchase.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.SessionReady
import app.billing.SessionResult
import app.billing.StripeSessionRepository
import app.model.ProfileInfo
import app.storage.AttemptStore
import app.update.EntryStateFactory
import app.update.emailBindStatusOf
import editor.input.ViewTextInput
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CheckoutViewModel(
    private val repository: StripeSessionRepository,
    private val attemptStore: AttemptStore,
    private val reconcileCheckout: DelegatingInvoker,
    private val refreshCheckoutOnce: suspend () -> PaymentState,
    private val validateAfterAuthentication: (DirectCheckoutAuthStatus, PaymentMethod?) -> Unit,
    private val checkoutAllowed: suspend () -> Boolean,
    private val currentAuthority: () -> PurchaseRequest?,
    private val awaitCurrentAuthority: suspend () -> PurchaseRequest?,
    private val analytics: AnalyticsTracker,
    private val refreshPlans: suspend () -> Unit,
    private val portalAllowed: suspend () -> Boolean,
    guestCheckoutFlag: Flow<Boolean>,
    private val afterPaidConfirmed: suspend (ProfileInfo) -> Unit
) : ViewModel() {
    /**
     * Sets createdAt and is the time source for the isWithinWindow checks on a parked checkout.
     */
    private val clock = ClockFunction.CLOCK
    /**
     * Holds the screen state: each public method reads its value as a guard, and each transition
     * replaces or copies it.
     */
    private val uiState = ViewTextInput(this)
    val uiStateFlow = uiState.stateFlow.asStateFlow()
    private val pendingKeys = LinkedHashSet<String>()
    /**
     * Screen requested by the last routeCheckout call; while RECONCILING, handleBrowserResult uses
     * it to upgrade a non-FULL reconcile to FULL on a browser SUCCESS.
     */
    private var resumeMode = CheckoutScreen.FULL
    /**
     * Collection starts eagerly at construction. Until the upstream emits, value is false, so the
     * guest shortcut in beginPurchase stays off.
     */
    private val guestCheckoutFlag = guestCheckoutFlag.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = false
    )
    /**
     * Job running processCheckout; handleCheckoutResume cancels it so a resumed attempt does not
     * race the session request.
     */
    private var checkoutJob: Job? = null
    /**
     * Job running the reconcile launched by routeCheckout or routePortalCheckout; it is cancelled
     * on a browser CANCEL or when a SUCCESS upgrades the reconcile to FULL.
     */
    private var reconcileJob: Job? = null
    /**
     * Bumped by each beginPurchase. retryIdleCheckout compares the value it captured before its
     * refresh with this one and confirms nothing if a new purchase started in between.
     */
    private var sessionVersion = 0L
    /**
     * Attempt parked in memory so a later browser SUCCESS or resume can reroute it.
     * retryIdleCheckout compares it by identity, so only the same object counts.
     */
    private var pendingCheckout: CheckoutSession? = null

    /**
     * Plans are refreshed and the authority is awaited in separate coroutines, so neither blocks
     * the other; the awaited result is not kept here.
     */
    init {
        viewModelScope.launch {
            refreshPlans()
        }
        viewModelScope.launch {
            awaitCurrentAuthority()
        }
    }

    /**
     * Does nothing while a purchase is in flight, that is, while the stage is one of the five busy
     * stages or an attempt already exists. Example: reconciledEntry false, guest flag true and
     * authority kind "guest" give skipAuthentication true, so the attempt has
     * requiresAuthentication false, the stage goes straight to CREATING_SESSION and
     * processCheckout starts. Otherwise the attempt is stored and the screen waits at the
     * authentication gate.
     */
    fun beginPurchase(
        planId: String,
        variant: String?,
        callbacks: CheckoutCallbacks?,
        reconciledEntry: Boolean,
        returnServerId: String?
    ) {
        val currentStage = uiState.value.stage
        if (currentStage in setOf(
                AuthStatus.AWAITING_AUTHENTICATION,
                AuthStatus.CREATING_SESSION,
                AuthStatus.BROWSER_OPENED,
                AuthStatus.RECONCILING,
                AuthStatus.PROCESSING
            ) || uiState.value.attempt != null
        ) {
            return
        }
        // Runs before the plan id and key checks, so a require failure below still leaves the
        // version bumped and pendingCheckout cleared; an older reconcile can then no longer
        // confirm.
        sessionVersion += 1L
        pendingCheckout = null
        val checkoutAuthority = currentAuthority()
        val guestAllowed = guestCheckoutFlag.value
        val skipAuthentication = reconciledEntry || (
            guestAllowed &&
                checkoutAuthority?.kind == "guest"
        )

        val normalizedPlanId = planId.trim()
        // Blank or whitespace-only ids throw IllegalArgumentException to the caller before
        // anything is tracked or stored.
        require(normalizedPlanId.isNotEmpty()) { "planId must not be blank" }
        val idempotencyKey = repository.idempotencyKeyGenerator().trim()
        // The key is trimmed before the length check, so a generator that returns only spaces
        // fails here, as does one that returns 256 characters.
        require(idempotencyKey.length in 1..255) { "Idempotency-Key must contain 1 to 255 characters" }

        val attempt = CheckoutSession(
            planId = normalizedPlanId,
            variant = variant,
            idempotencyKey = idempotencyKey,
            callbacks = callbacks,
            returnServerId = returnServerId,
            createdAt = clock(),
            requiresAuthentication = !skipAuthentication,
            requiresPostAuthenticationValidation = false,
            authority = currentAuthority(),
            purchaseType = PurchaseType.PURCHASE
        )
        // The tap event reports the stage about to be entered, derived from the same
        // skipAuthentication flag as the branch below.
        analytics.trackCheckoutEvent(
            DirectConversionEvent(
                type = CheckoutEvent.PAYMENT_METHOD_TAP,
                callbacks = callbacks,
                variant = variant,
                status = if (skipAuthentication) {
                    AuthStatus.CREATING_SESSION
                } else {
                    AuthStatus.AWAITING_AUTHENTICATION
                },
                returnToken = returnServerId != null
            )
        )
        if (skipAuthentication) {
            uiState.value = DirectPurchaseUiState(
                stage = AuthStatus.CREATING_SESSION,
                attempt = attempt,
                callbacks = callbacks,
                returnServerId = returnServerId
            )
            analytics.trackCheckoutEvent(attempt.toConversionEvent(CheckoutEvent.CHECKOUT_REQUESTED))
            startReconcile(attempt)
        } else {
            analytics.trackCheckoutEvent(attempt.toConversionEvent(CheckoutEvent.CHECKOUT_AUTH_GATE))
            uiState.value = DirectPurchaseUiState(
                stage = AuthStatus.AWAITING_AUTHENTICATION,
                attempt = attempt,
                callbacks = callbacks,
                returnServerId = returnServerId
            )
            // Only the authentication path stores the attempt here; on the skip path,
            // processCheckout stores it once a session result needs it.
            viewModelScope.launch {
                attemptStore.save(attempt.toJson())
            }
        }
    }

    /**
     * Works only at the authentication gate: it resets the screen to a fresh state and drops the
     * stored attempt.
     */
    fun retryAuthentication() {
        if (uiState.value.stage != AuthStatus.AWAITING_AUTHENTICATION) {
            return
        }
        uiState.value = DirectPurchaseUiState()
        viewModelScope.launch {
            attemptStore.save(null)
        }
    }

    /**
     * Only enriches a state that confirmEntitlement has already set to PAID_CONFIRMED, adding the
     * email-bind prompt and the trimmed email from the profile; any other stage is left untouched.
     */
    private fun onPaymentConfirmed(profile: ProfileInfo) {
        val requestedState = uiState.value
        if (requestedState.stage != AuthStatus.PAID_CONFIRMED) {
            return
        }
        uiState.value = requestedState.copy(
            emailBindPrompt = profile.emailBindStatusOf(),
            emailBindPromptEmail = profile.email.trim()
        )
    }

    // Clears the stored attempt and keeps it only in memory as the pending checkout.
    private suspend fun restorePendingCheckout(attempt: CheckoutSession, errorCode: CheckoutErrorCode?) {
        attemptStore.save(null)
        pendingCheckout = attempt
        // isBlocked carries over from the previous state, so a screen blocked by
        // handleCheckoutResume stays blocked while the attempt is parked.
        val isBlocked = uiState.value.isBlocked
        uiState.value = DirectPurchaseUiState(
            callbacks = attempt.callbacks,
            returnServerId = attempt.returnServerId,
            errorCode = errorCode,
            isBlocked = isBlocked
        )
    }

    /**
     * Creates the portal session and maps its result to the next stage. Authority is checked
     * before and after the suspending createPortalSession call, because currentAuthority can
     * differ once the request returns. portalAllowed is read before the first check; false blocks
     * with SUBSCRIPTION_EXISTS and clears the store.
     */
    private suspend fun processCheckout(attempt: CheckoutSession) {
        val portalEnabled = portalAllowed()
        if (reconcileOrBlock(attempt)) {
            return
        }
        if (!portalEnabled) {
            attemptStore.save(null)
            uiState.value = DirectPurchaseUiState(
                stage = AuthStatus.BLOCKED,
                returnServerId = attempt.returnServerId,
                errorCode = CheckoutErrorCode.SUBSCRIPTION_EXISTS
            )
            return
        }
        val result = repository.createPortalSession()
        if (reconcileOrBlock(attempt)) {
            return
        }
        when (result) {
            is SessionReady -> {
                // When checkout is allowed, the attempt is stored before the browser opens on the
                // session url, so a later resume still finds it; otherwise the attempt goes
                // straight to PROCESSING through startCheckout.
                if (checkoutAllowed()) {
                    val requestedAttempt = attempt.copy(purchaseType = PurchaseType.PURCHASE)
                    attemptStore.save(requestedAttempt.toJson())
                    uiState.value = uiState.value.copy(
                        stage = AuthStatus.BROWSER_OPENED,
                        attempt = requestedAttempt,
                        browserEvent = DirectCheckoutBrowserEvent(result.session.url),
                        errorCode = CheckoutErrorCode.PAYMENT_OVERLAP
                    )
                    return
                }
                startCheckout(attempt.copy(purchaseType = PurchaseType.PURCHASE))
            }
            SessionResult.AuthRequired,
            SessionResult.VerificationRequired,
            -> {
                // When the server demands authentication or verification, requiresAuthentication
                // is switched on, the attempt is stored, and the screen returns to the
                // authentication gate.
                val nextAttempt = attempt.copy(requiresAuthentication = true)
                attemptStore.save(nextAttempt.toJson())
                uiState.value = uiState.value.copy(
                    stage = AuthStatus.AWAITING_AUTHENTICATION,
                    attempt = nextAttempt,
                    browserEvent = null,
                    errorCode = CheckoutErrorCode.VERIFY_ACCOUNT
                )
            }
            SessionResult.Busy,
            SessionResult.RateLimited,
            -> {
                // Transient failures keep the attempt and leave the stored copy as it was;
                // resumeCheckout retries from RECOVERABLE_ERROR by returning to CREATING_SESSION.
                uiState.value = uiState.value.copy(
                    stage = AuthStatus.RECOVERABLE_ERROR,
                    attempt = attempt,
                    browserEvent = null,
                    errorCode = CheckoutErrorCode.TEMPORARILY_UNAVAILABLE
                )
            }
            SessionResult.Missing,
            SessionResult.Expired,
            -> {
                // Missing, expired and invalid sessions end the flow: the store is cleared, and
                // the fresh blocked state keeps only returnServerId.
                attemptStore.save(null)
                uiState.value = DirectPurchaseUiState(
                    stage = AuthStatus.BLOCKED,
                    returnServerId = attempt.returnServerId,
                    errorCode = CheckoutErrorCode.PORTAL_UNAVAILABLE
                )
            }
            SessionResult.Invalid -> {
                attemptStore.save(null)
                uiState.value = DirectPurchaseUiState(
                    stage = AuthStatus.BLOCKED,
                    returnServerId = attempt.returnServerId,
                    errorCode = CheckoutErrorCode.INVALID_SESSION
                )
            }
        }
    }

    /**
     * Runs after restorePendingCheckout has parked the attempt. Confirmation needs a PaidConfirmed
     * status, a PURCHASE attempt, an unchanged version, the same object still pending, an
     * attempt-less IDLE screen and an eligible authority. Example: if beginPurchase runs during
     * the refresh, sessionVersion goes from 3 to 4 and pendingCheckout becomes null, so nothing is
     * confirmed.
     */
    private suspend fun retryIdleCheckout(attempt: CheckoutSession) {
        val requestedVersion = sessionVersion
        val requestedStatus = refreshCheckoutSafely()
        val requestedState = uiState.value
        if (
            requestedStatus is PaidConfirmed &&
            attempt.purchaseType == PurchaseType.PURCHASE &&
            requestedVersion == sessionVersion &&
            pendingCheckout === attempt &&
            requestedState.attempt == null &&
            requestedState.stage == AuthStatus.IDLE &&
            attempt.isAuthoritySwapEligible(currentAuthority())
        ) {
            // Order matters: confirmEntitlement sets PAID_CONFIRMED, which onPaymentConfirmed
            // needs before it adds the email prompt, and the outside callback runs last.
            confirmEntitlement(attempt)
            onPaymentConfirmed(requestedStatus.profile)
            notifyPaid(requestedStatus.profile)
        }
    }

    /**
     * Marks the attempt as processing and blocked before routing it. PORTAL attempts go to the
     * plan-refresh reconcile; the others go to the FULL payment reconcile.
     */
    private fun startCheckout(attempt: CheckoutSession) {
        uiState.value = uiState.value.copy(
            stage = AuthStatus.PROCESSING,
            attempt = attempt,
            browserEvent = null,
            errorCode = CheckoutErrorCode.PROCESSING,
            isBlocked = true
        )
        if (attempt.purchaseType == PurchaseType.PORTAL) {
            routePortalCheckout(attempt)
            return
        }
        routeCheckout(attempt, CheckoutScreen.FULL)
    }

    /**
     * Without an attempt, or while still at the authentication gate, the resumed flow is treated
     * as invalid: the processing job is cancelled, the screen is blocked with INVALID_SESSION and
     * the store is cleared.
     */
    fun handleCheckoutResume() {
        val currentState = uiState.value
        if (currentState.attempt == null || currentState.stage == AuthStatus.AWAITING_AUTHENTICATION) {
            checkoutJob?.cancel()
            uiState.value = DirectPurchaseUiState(
                stage = AuthStatus.BLOCKED,
                errorCode = CheckoutErrorCode.INVALID_SESSION,
                isBlocked = true
            )
            viewModelScope.launch {
                attemptStore.save(null)
            }
            return
        }
        when (currentState.stage) {
            AuthStatus.CREATING_SESSION -> {
                // A resume during session creation cancels the running processCheckout and
                // reconciles directly instead of waiting for its result.
                checkoutJob?.cancel()
                uiState.value = currentState.copy(
                    stage = AuthStatus.PROCESSING,
                    browserEvent = null,
                    errorCode = CheckoutErrorCode.PROCESSING,
                    isBlocked = true
                )
                if (currentState.attempt.purchaseType == PurchaseType.PORTAL) {
                    routePortalCheckout(currentState.attempt)
                } else {
                    routeCheckout(currentState.attempt, CheckoutScreen.FULL)
                }
            }
            else -> {
                // Other stages keep their stage and attempt but become blocked; in-flight stages
                // show PROCESSING, and any other stage keeps its error code.
                uiState.value = currentState.copy(
                    browserEvent = null,
                    errorCode = if (currentState.stage in setOf(
                            AuthStatus.BROWSER_OPENED,
                            AuthStatus.RECONCILING,
                            AuthStatus.PROCESSING
                        )
                    ) {
                        CheckoutErrorCode.PROCESSING
                    } else {
                        currentState.errorCode
                    },
                    isBlocked = true
                )
            }
        }
    }

    /**
     * With no active attempt, only a SUCCESS on an IDLE screen reroutes the parked checkout, and
     * only within its window. With an attempt, results are ignored unless the stage is
     * BROWSER_OPENED, PROCESSING or RECONCILING, and branch order picks the screen. Example: a
     * PURCHASE in BROWSER_OPENED with a null result falls through to RETURN.
     */
    fun handleBrowserResult(result: BrowserResult?) {
        val currentState = uiState.value
        val attempt = currentState.attempt
        if (attempt == null) {
            pendingCheckout
                ?.takeIf { result == BrowserResult.SUCCESS }
                ?.takeIf { currentState.stage == AuthStatus.IDLE }
                ?.takeIf { it.isWithinWindow(clock()) }
                ?.let { routeCheckout(it, CheckoutScreen.FULL) }
            return
        }
        when {
            currentState.stage !in setOf(
                AuthStatus.BROWSER_OPENED,
                AuthStatus.PROCESSING,
                AuthStatus.RECONCILING
            ) -> Unit
            attempt.purchaseType == PurchaseType.PORTAL -> {
                if (currentState.stage != AuthStatus.RECONCILING) {
                    routePortalCheckout(attempt)
                }
            }
            // Cancel stops any running reconcile and parks the attempt with no error code, which
            // clears the stored copy.
            result == BrowserResult.CANCEL -> {
                reconcileJob?.cancel()
                viewModelScope.launch {
                    restorePendingCheckout(attempt, null)
                }
            }
            currentState.stage == AuthStatus.RECONCILING -> {
                if (result == BrowserResult.SUCCESS && resumeMode != CheckoutScreen.FULL) {
                    reconcileJob?.cancel()
                    // The stage leaves RECONCILING first because routeCheckout returns at once
                    // while RECONCILING; without this step, the FULL reroute would be skipped.
                    uiState.value = currentState.copy(
                        stage = AuthStatus.PROCESSING
                    )
                    routeCheckout(attempt, CheckoutScreen.FULL)
                }
            }
            result == BrowserResult.SUCCESS -> {
                routeCheckout(attempt, CheckoutScreen.FULL)
            }
            currentState.stage == AuthStatus.PROCESSING -> {
                routeCheckout(attempt, CheckoutScreen.CHECK)
            }
            else -> {
                routeCheckout(attempt, CheckoutScreen.RETURN)
            }
        }
    }

    /**
     * Acts only on a blocked state with an attempt and the PAYMENT_OVERLAP code; it parks the
     * attempt and keeps that code on the attempt-less screen.
     */
    fun onPaymentOverlap() {
        val currentState = uiState.value
        if (currentState.attempt != null) {
            if (
                currentState.stage != AuthStatus.BLOCKED ||
                    currentState.errorCode != CheckoutErrorCode.PAYMENT_OVERLAP
            ) {
                return
            }
            viewModelScope.launch {
                restorePendingCheckout(currentState.attempt, currentState.errorCode)
            }
        }
    }

    /**
     * Records the paid conversion, drops both the stored and the parked attempt, and replaces the
     * state with PAID_CONFIRMED. connectionRecovery is true exactly when the entry's recoveryKind
     * is CONNECTION_RECOVERY.
     */
    private suspend fun confirmEntitlement(attempt: CheckoutSession) {
        analytics.trackCheckoutEvent(
            attempt.toConversionEvent(CheckoutEvent.ENTITLEMENT_CONFIRMED, CheckoutOutcome.PAID)
        )
        attemptStore.save(null)
        pendingCheckout = null
        val entry = EntryStateFactory.create(
            plan = attempt.callbacks,
            premiumActive = false
        )
        uiState.value = DirectPurchaseUiState(
            stage = AuthStatus.PAID_CONFIRMED,
            callbacks = attempt.callbacks,
            recoveryKind = entry.recoveryKind,
            returnServerId = attempt.returnServerId,
            connectionRecovery = entry.recoveryKind == RecoveryKind.CONNECTION_RECOVERY
        )
    }

    /**
     * The job is kept in checkoutJob so handleCheckoutResume can cancel it.
     */
    private fun startReconcile(attempt: CheckoutSession) {
        checkoutJob = viewModelScope.launch {
            processCheckout(attempt)
        }
    }

    /**
     * Cancellation is rethrown so the coroutine still stops; any other error from the callback
     * leaves the confirmed state in place.
     */
    private suspend fun notifyPaid(profile: ProfileInfo) {
        try {
            afterPaidConfirmed(profile)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Failures after the confirmation are ignored.
        }
    }

    /**
     * Returns while a reconcile is RECONCILING. An attempt whose authority no longer qualifies is
     * rebound to the current authority and stored without a stage change when
     * canReconcileAuthority allows it; otherwise the screen is blocked and the store cleared.
     */
    private fun routeCheckout(attempt: CheckoutSession, desiredScreen: CheckoutScreen) {
        if (uiState.value.stage == AuthStatus.RECONCILING) {
            return
        }
        if (!attempt.isAuthoritySwapEligible(currentAuthority())) {
            if (attempt.canReconcileAuthority(currentAuthority())) {
                val requestedAttempt = attempt.copy(
                    authority = currentAuthority()
                )
                uiState.value = uiState.value.copy(
                    attempt = requestedAttempt
                )
                viewModelScope.launch {
                    attemptStore.save(requestedAttempt.toJson())
                }
                return
            }
            uiState.value = DirectPurchaseUiState(
                stage = AuthStatus.BLOCKED
            )
            viewModelScope.launch {
                attemptStore.save(null)
            }
            return
        }
        uiState.value = uiState.value.copy(
            stage = AuthStatus.RECONCILING,
            attempt = attempt,
            browserEvent = null
        )
        analytics.trackCheckoutEvent(attempt.toConversionEvent(CheckoutEvent.CHECKOUT_RETURNED))
        resumeMode = desiredScreen
        // restorePendingCheckout must run first: it sets pendingCheckout to this attempt and
        // leaves an attempt-less state, both of which retryIdleCheckout checks.
        reconcileJob = viewModelScope.launch {
            restorePendingCheckout(attempt, CheckoutErrorCode.PROCESSING)
            retryIdleCheckout(attempt)
        }
    }

    /**
     * Handles authority the same way as routeCheckout, but its reconcile only refreshes plans and
     * then parks the attempt with no error code; payment status is never checked here.
     */
    private fun routePortalCheckout(attempt: CheckoutSession) {
        if (uiState.value.stage == AuthStatus.RECONCILING) {
            return
        }
        if (!attempt.isAuthoritySwapEligible(currentAuthority())) {
            if (attempt.canReconcileAuthority(currentAuthority())) {
                val requestedAttempt = attempt.copy(
                    authority = currentAuthority()
                )
                uiState.value = uiState.value.copy(
                    attempt = requestedAttempt
                )
                viewModelScope.launch {
                    attemptStore.save(requestedAttempt.toJson())
                }
                return
            }
            uiState.value = DirectPurchaseUiState(
                stage = AuthStatus.BLOCKED
            )
            viewModelScope.launch {
                attemptStore.save(null)
            }
            return
        }
        uiState.value = uiState.value.copy(
            stage = AuthStatus.RECONCILING,
            attempt = attempt,
            browserEvent = null,
            errorCode = CheckoutErrorCode.PROCESSING
        )
        reconcileJob = viewModelScope.launch {
            refreshPlans()
            restorePendingCheckout(attempt, null)
        }
    }

    /**
     * Any failure other than cancellation becomes PaymentFallback.Default, so the reconcile job
     * finishes instead of failing.
     */
    private suspend fun refreshCheckoutSafely(): PaymentState =
        try {
            refreshCheckoutOnce()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            PaymentFallback.Default
        }

    /**
     * Returns true when the caller must stop. Either the attempt was rebound, stored and shown as
     * its pending state, or it could not be rebound, so the screen was blocked and the store
     * cleared. False means the attempt is still eligible and unchanged.
     */
    private suspend fun reconcileOrBlock(attempt: CheckoutSession): Boolean {
        val checkoutAuthority = currentAuthority()
        if (attempt.isAuthoritySwapEligible(checkoutAuthority)) {
            return false
        }
        if (attempt.canReconcileAuthority(checkoutAuthority)) {
            val requestedAttempt = attempt.copy(
                authority = checkoutAuthority
            )
            attemptStore.save(requestedAttempt.toJson())
            uiState.value = requestedAttempt.toPendingState()
            return true
        }
        attemptStore.save(null)
        uiState.value = DirectPurchaseUiState(
            stage = AuthStatus.BLOCKED
        )
        return true
    }

    /**
     * The IDLE, attempt-less PROCESSING state is what a routeCheckout reconcile leaves behind, so
     * the parked attempt is checked again with CHECK if it is still within its window.
     */
    fun resumeCheckout() {
        val currentState = uiState.value
        val attempt = currentState.attempt
        if (
            currentState.stage == AuthStatus.IDLE &&
            attempt == null &&
            currentState.errorCode == CheckoutErrorCode.PROCESSING
        ) {
            pendingCheckout
                ?.takeIf { it.isWithinWindow(clock()) }
                ?.let { routeCheckout(it, CheckoutScreen.CHECK) }
            return
        }
        if (attempt == null) {
            return
        }
        when (currentState.stage) {
            AuthStatus.PROCESSING -> {
                if (attempt.purchaseType == PurchaseType.PORTAL) {
                    routePortalCheckout(attempt)
                } else {
                    routeCheckout(attempt, CheckoutScreen.CHECK)
                }
            }
            // Retry after a transient failure: the error code and message are cleared, and the
            // session request runs again.
            AuthStatus.RECOVERABLE_ERROR -> {
                uiState.value = currentState.copy(
                    stage = AuthStatus.CREATING_SESSION,
                    browserEvent = null,
                    errorCode = null,
                    statusMessage = null
                )
                when {
                    attempt.requiresPostAuthenticationValidation -> {
                        checkoutJob = viewModelScope.launch {
                            processCheckout(attempt)
                        }
                    }
                    attempt.purchaseType == PurchaseType.PORTAL -> {
                        checkoutJob = viewModelScope.launch {
                            processCheckout(attempt)
                        }
                    }
                    else -> {
                        startReconcile(attempt)
                    }
                }
            }
            else -> Unit
        }
    }
}
