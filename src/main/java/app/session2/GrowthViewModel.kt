/*
 * Drives a reactivation offer through resolve, authentication and claim stages, publishes each
 * step as one UI state flow and saves resumable attempts through the attempt store. Entry points
 * such as loadOffer, refreshIfIdle and ensureFreshAuthorityData launch coroutines. These wait for
 * the authority, check the entry policy or call the claim use case, then move the state through
 * resolveOffer, requireAuthentication, startClaim or handleClaimError. A shared request counter is
 * bumped before each new request. Each coroutine checks that counter and the current authority
 * before writing state, so results of superseded requests are dropped. Foreground refreshes wait
 * until the restore launched in init has finished.
 */
package app.session2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.dto.ApiErrorException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class GrowthViewModel(
    private val attemptStore: ReactivationAttemptStore,
    private val refreshStatus: ResolveReactivationOfferUseCase,
    private val claimOffer: ClaimReactivationUseCase,
    private val currentAuthority: ReactivationAuthorityStatusProvider,
    private val awaitCurrentAuthority: ReactivationAuthoritySyncCoordinator,
    private val featureAllowed: ReactivationEntryPolicy,
    private val analytics: ReactivationAnalytics,
    private val inAppGrowthEnabled: () -> Boolean,
    private val foregroundStatus: () -> Boolean,
) : ViewModel() {
    private val _state = MutableStateFlow(ClaimOfferUiState())
    val state: StateFlow<ClaimOfferUiState> = _state.asStateFlow()
    /**
     * Request id that only grows: a new resolve, claim, refresh, load or reset increments it, and
     * running coroutines compare their captured copy to it to see whether a newer request has
     * replaced them.
     */
    private var requestSequence = 0L
    /**
     * Set when a refresh is asked for while authJob is still running; the completion handler
     * installed by loadOffer replays it once that job finishes normally.
     */
    private var pendingForegroundRefresh = false
    /**
     * Coroutine that waits for the synced authority in loadOffer; a newer load, refresh or reset
     * cancels it.
     */
    private var authJob: Job? = null
    /**
     * Job for the status refresh or the policy check; starting a new one cancels the previous one
     * first.
     */
    private var offerJob: Job? = null
    /**
     * Running claim; startClaim returns early while it is active, so a second tap cannot start a
     * parallel claim.
     */
    private var claimJob: Job? = null
    /**
     * Stays true until the restore in init completes; while it is set, refreshIfIdle queues itself
     * instead of running.
     */
    private var isRestoring = true
    /**
     * Records a refreshIfIdle call made during restore, so init can replay it once.
     */
    private var pendingForegroundResume = false

    init {
        // Captured before the load, so a reset or new request made in the meantime bumps the
        // counter and keeps the stale restored attempt from overwriting newer state.
        val requestId = requestSequence
        viewModelScope.launch {
            // Restores a persisted attempt; foreground checks wait until it has been applied.
            val restored = attemptStore.load()
            if (restored != null && requestId == requestSequence) {
                // Restored attempts start hidden; a later loadOffer or refreshIfIdle decides
                // whether to show them.
                _state.value = restored.toUiState(restoredContext = true).copy(isPresented = false)
            }
            // Cleared also when nothing was restored, so the deferred refresh below still runs.
            isRestoring = false
            if (pendingForegroundResume) {
                pendingForegroundResume = false
                refreshIfIdle()
            }
        }
    }

    // Separates transient claim failures from capability and session recovery.
    private suspend fun handleClaimError(error: Throwable) {
        // The error code is taken from the exception's requestId, falling back to its message; a
        // non-API error yields null and goes to the classifier.
        val errorCode = (error as? ApiErrorException)?.let { it.requestId ?: it.message }
        // A missing capability quietly returns to idle and hides the offer, with no tracking and
        // no save.
        if (errorCode == "GROWTH_CAPABILITY_REQUIRED") {
            _state.value = _state.value.copy(
                stage = ClaimStage.IDLE,
                isPresented = false,
                errorReason = null,
            )
            return
        }
        // Offer not found is shown as unavailable and the stored attempt is cleared; runCatching
        // keeps a failing save from failing the launched coroutine.
        if (errorCode == "GROWTH_OFFER_NOT_FOUND") {
            showUnavailable(ErrorReason.OFFER_UNAVAILABLE)
            viewModelScope.launch {
                runCatching { attemptStore.save(null) }
            }
            return
        }
        val reason = classifyError(error)
        // Only network/server and authentication failures count as retryable; every other reason
        // ends the flow as unavailable.
        val unavailable = reason != ErrorReason.NETWORK_OR_SERVER &&
            reason != ErrorReason.AUTHENTICATION_REQUIRED
        val current = _state.value
        // For example NETWORK_OR_SERVER becomes RECOVERABLE_ERROR and keeps the previous retry
        // action, while AUTHENTICATION_REQUIRED becomes that stage with the retry action reset to
        // RESOLVE.
        val nextStage = when {
            unavailable -> ClaimStage.UNAVAILABLE
            reason == ErrorReason.AUTHENTICATION_REQUIRED -> ClaimStage.AUTHENTICATION_REQUIRED
            else -> ClaimStage.RECOVERABLE_ERROR
        }
        _state.value = current.copy(
            stage = nextStage,
            isPresented = true,
            authority = if (reason == ErrorReason.AUTHENTICATION_REQUIRED) {
                // The authority is read again, so the sign-in prompt reflects who is signed in now
                // rather than the one the failed request used.
                currentAuthority()
            } else {
                current.authority
            },
            errorReason = reason,
            retryAction = if (reason == ErrorReason.NETWORK_OR_SERVER) {
                // A network failure keeps the action that failed, resolve or claim, so a retry
                // repeats it; other reasons restart from resolve.
                current.retryAction
            } else {
                ClaimAction.RESOLVE
            },
        )
        // The stage is read after the update, so the event records the new stage, while entry
        // source and the restored flag come from the snapshot taken before the error.
        analytics.track(
            ReactivationAnalyticsRecord(
                event = ReactivationEvent.CLAIM_ERROR,
                entrySource = current.entrySource,
                stage = _state.value.stage,
                resultCategory = if (unavailable) RetryPolicy.UNAVAILABLE else RetryPolicy.RETRYABLE,
                errorReason = reason,
                isRestoredContext = current.restoredContext,
            )
        )
        // Unavailable flows drop the stored attempt; retryable ones are saved so they can resume
        // after a restart.
        if (unavailable) {
            runCatching { attemptStore.save(null) }
            return
        }
        runCatching { attemptStore.save(encodeAttempt(_state.value.toAttempt())) }
    }

    /**
     * A result is applied only if no newer request started and the authority still equals the one
     * the request began with.
     */
    private fun isRequestCurrent(requestId: Long, authority: VpnAuthUiState?): Boolean =
        requestId == requestSequence && authority == currentAuthority()

    // Continues a stored attempt under the current authority, or starts over if the account changed.
    private fun resumeAttempt(attempt: ReactivationAttempt, authority: VpnAuthUiState?) {
        // Without a usable authority the stored offer moves to the authentication stage instead of
        // being dropped.
        if (!isAuthorityPresent(authority)) {
            requireAuthentication(
                offerId = attempt.offerId,
                entrySource = attempt.entrySource,
                authority = authority,
                isPresented = attempt.isPresented,
                restoredContext = true,
                retryAction = ClaimAction.RESOLVE,
            )
            return
        }
        val storedAuthority = attempt.authority
        // A stored signed-in authority whose provider or account key differs from the current one
        // means another account, so the old offer is discarded through resetState.
        if (storedAuthority != null && storedAuthority.isSignedIn() &&
            (authority == null || storedAuthority.provider != authority.provider ||
                accountKey(storedAuthority) != accountKey(authority))
        ) {
            resetState()
            return
        }
        // Narrows authority to non-null for the calls below; it throws if isAuthorityPresent
        // accepted null.
        requireNotNull(authority)
        val updated = attempt.copy(authority = authority)
        // A stored claim retry resumes the claim directly without a tap event; otherwise the offer
        // is resolved again as restored context.
        if (attempt.retryAction == ClaimAction.CLAIM) {
            startClaim(updated.toUiState(restoredContext = true), authority, false)
            return
        }
        resolveOffer(updated, true)
    }

    /**
     * Keeps the offer id and entry source in state so the unavailable screen can be shown, while
     * the stored attempt is cleared in the background.
     */
    fun showUnavailable(reason: ErrorReason) {
        _state.value = _state.value.copy(
            stage = ClaimStage.UNAVAILABLE,
            isPresented = true,
            errorReason = reason,
        )
        viewModelScope.launch {
            attemptStore.save(null)
        }
    }

    /**
     * The counter is bumped before the jobs are cancelled, so any coroutine that still reaches its
     * check discards its result; state goes back to defaults and storage is cleared.
     */
    fun resetState() {
        requestSequence += 1
        pendingForegroundRefresh = false
        authJob?.cancel()
        offerJob?.cancel()
        claimJob?.cancel()
        _state.value = ClaimOfferUiState()
        viewModelScope.launch {
            attemptStore.save(null)
        }
    }

    // Hides a resumable offer and keeps it stored; finished flows are cleared.
    fun dismiss() {
        val current = _state.value
        // Stages not listed here, such as RESOLVING and CLAIMING, fall to the else branch, so
        // dismissing during them has no effect.
        when (current.stage) {
            ClaimStage.AUTHENTICATION_REQUIRED,
            ClaimStage.OFFER_READY,
            ClaimStage.RECOVERABLE_ERROR,
                -> {
                // Only presentation changes, so a later loadOffer with the same id or a foreground
                // refresh can show the offer again.
                val hidden = current.copy(isPresented = false)
                _state.value = hidden
                persistAttempt(hidden.toAttempt())
            }

            // Terminal stages clear both state and storage, so the next load starts fresh.
            ClaimStage.COMPLETED,
            ClaimStage.UNAVAILABLE,
                -> resetState()

            else -> Unit
        }
    }

    // Refreshes only when nothing is shown, or when an account card offer is ready but hidden.
    fun refreshIfIdle() {
        // Before the restore finishes the call is only queued; init replays it once.
        if (isRestoring) {
            pendingForegroundResume = true
            return
        }
        val current = _state.value
        val stage = current.stage
        // For example a hidden ACCOUNT_CARD offer in OFFER_READY passes, while the same offer when
        // presented, or any other source or stage, returns here.
        if (stage != ClaimStage.IDLE) {
            if (current.entrySource != ReactivationEntrySource.ACCOUNT_CARD ||
                stage != ClaimStage.OFFER_READY ||
                current.isPresented
            ) {
                return
            }
        }
        // Not forced, so an authority wait that is already running defers this refresh instead of
        // being cancelled.
        ensureFreshAuthorityData(false)
    }

    // Starts resolving a new offer, or presents again a hidden one with the same id.
    fun loadOffer(offerId: String, entrySource: ReactivationEntrySource) {
        // Ids that fail the UUID check are ignored with no state change.
        if (!isUuid(offerId)) {
            return
        }
        val current = _state.value
        val isSameOffer = current.offerId == offerId
        // For the same offer already in a flow, only a hidden resumable one is shown again, with
        // the new entry source and without a network request.
        if (isSameOffer && current.stage != ClaimStage.IDLE) {
            if (current.isPresented || current.stage !in resumableStages) {
                return
            }
            val resumed = current.copy(
                entrySource = entrySource,
                isPresented = true,
            )
            _state.value = resumed
            persistAttempt(resumed.toAttempt())
            return
        }

        // Keeps a flow that is still in progress for a known offer.
        if (current.offerId != null && current.stage in busyStages) return
        // A new offer invalidates every earlier request and drops any deferred refresh before the
        // jobs are cancelled.
        requestSequence += 1
        val requestId = requestSequence
        pendingForegroundRefresh = false
        authJob?.cancel()
        offerJob?.cancel()
        claimJob?.cancel()
        authJob = viewModelScope.launch {
            // Suspends until the authority is synced; a reset or newer load in the meantime makes
            // the check below discard the result.
            val authority = awaitCurrentAuthority()
            if (!isRequestCurrent(requestId, authority)) return@launch
            // The attempt starts hidden, and resolveOffer carries isPresented false through to
            // OFFER_READY.
            resolveOffer(
                ReactivationAttempt(
                    offerId = offerId,
                    entrySource = entrySource,
                    stage = ClaimStage.RESOLVING,
                    isPresented = false,
                    authority = authority,
                    retryAction = ClaimAction.RESOLVE,
                ),
                false,
            )
        }
        // A refresh requested while the authority was awaited runs after the job ends normally;
        // cancellation or failure drops it.
        authJob?.invokeOnCompletion { cause ->
            if (cause == null && pendingForegroundRefresh) {
                pendingForegroundRefresh = false
                refreshIfIdle()
            }
        }
    }

    /**
     * Encodes and saves the attempt on the ViewModel scope without suspending the caller.
     */
    fun persistAttempt(attempt: ReactivationAttempt) {
        viewModelScope.launch {
            attemptStore.save(encodeAttempt(attempt))
        }
    }

    // Keeps the shown offer aligned with the current authority.
    fun ensureFreshAuthorityData(force: Boolean) {
        // Does nothing when no authority is present.
        val authority = currentAuthority()
            .takeIf(::isAuthorityPresent)
            ?: return
        // Unless forced, an active authority wait takes precedence and this refresh is queued for
        // its completion handler.
        if (!force && authJob?.isActive == true) {
            pendingForegroundRefresh = true
            return
        }
        requestSequence += 1
        val requestId = requestSequence
        authJob?.cancel()
        offerJob?.cancel()
        // A null status leaves the state unchanged; otherwise the attempt is resumed only if no
        // newer request started.
        offerJob = viewModelScope.launch {
            val attempt = refreshStatus(authority) ?: return@launch
            if (!isRequestCurrent(requestId, authority)) return@launch
            resumeAttempt(attempt, authority)
        }
    }

    fun resolveOffer(attempt: ReactivationAttempt, restoredContext: Boolean) {
        // Falls back to sign-in, using the current authority, when the attempt carries none that
        // is usable.
        val authority = attempt.authority.takeIf(::isAuthorityPresent)
        if (authority == null) {
            requireAuthentication(
                offerId = attempt.offerId,
                entrySource = attempt.entrySource,
                authority = currentAuthority(),
                isPresented = attempt.isPresented,
                restoredContext = restoredContext,
                retryAction = ClaimAction.RESOLVE,
            )
            return
        }
        requestSequence += 1
        val requestId = requestSequence
        val resolving = attempt.copy(
            stage = ClaimStage.RESOLVING,
            authority = authority,
            retryAction = ClaimAction.RESOLVE,
        )
        // State and storage show RESOLVING before the policy check, so a restart during the check
        // resumes it.
        _state.value = resolving.toUiState(restoredContext = restoredContext)
        persistAttempt(resolving)
        // Replaces any running refresh or resolve; the counter bump above already invalidates its
        // results.
        offerJob?.cancel()
        offerJob = viewModelScope.launch {
            val allowed = try {
                featureAllowed(authority)
            } catch (error: CancellationException) {
                // Cancellation is rethrown, so a superseded job stops instead of reporting an
                // error.
                throw error
            } catch (error: Throwable) {
                if (isRequestCurrent(requestId, authority)) {
                    handleClaimError(error)
                }
                return@launch
            }
            if (!isRequestCurrent(requestId, authority)) return@launch
            // A denied policy ends as unavailable rather than as an error.
            if (!allowed) {
                showUnavailable(ErrorReason.OFFER_UNAVAILABLE)
                return@launch
            }
            val ready = resolving.copy(stage = ClaimStage.OFFER_READY)
            _state.value = ready.toUiState(restoredContext = restoredContext)
            persistAttempt(ready)
        }
    }

    // Picks up the pending action once an authority is available.
    fun continueWithAuthority(
        state: ClaimOfferUiState,
        authority: VpnAuthUiState?,
        restoredContext: Boolean,
    ) {
        // A pending claim is retried directly with the new authority; otherwise the offer is
        // resolved again, and a missing id or source stops here.
        if (state.retryAction == ClaimAction.CLAIM) {
            startClaim(
                state.copy(authority = authority, restoredContext = restoredContext),
                authority,
                false,
            )
            return
        }
        val offerId = state.offerId ?: return
        val entrySource = state.entrySource ?: return
        resolveOffer(
            ReactivationAttempt(
                offerId = offerId,
                entrySource = entrySource,
                stage = ClaimStage.RESOLVING,
                isPresented = state.isPresented,
                authority = authority,
                retryAction = ClaimAction.RESOLVE,
            ),
            restoredContext,
        )
    }

    fun requireAuthentication(
        offerId: String,
        entrySource: ReactivationEntrySource,
        authority: VpnAuthUiState?,
        isPresented: Boolean,
        restoredContext: Boolean,
        retryAction: ClaimAction,
    ) {
        val attempt = ReactivationAttempt(
            offerId = offerId,
            entrySource = entrySource,
            stage = ClaimStage.AUTHENTICATION_REQUIRED,
            isPresented = isPresented,
            authority = authority,
            retryAction = retryAction,
        )
        // Replaces state with the sign-in stage and its reason, then tracks and saves it so the
        // prompt survives a restart.
        _state.value = attempt.toUiState(
            errorReason = ErrorReason.AUTHENTICATION_REQUIRED,
            restoredContext = restoredContext,
        )
        analytics.track(
            ReactivationAnalyticsRecord(
                event = ReactivationEvent.AUTHENTICATION_REQUIRED,
                entrySource = entrySource,
                stage = ClaimStage.AUTHENTICATION_REQUIRED,
                isRestoredContext = restoredContext,
            )
        )
        persistAttempt(attempt)
    }

    // Starts claim flow; optional tracking is used only for explicit user CTA taps.
    fun startClaim(
        state: ClaimOfferUiState,
        authority: VpnAuthUiState?,
        shouldTrackTap: Boolean,
    ) {
        // While a claim runs, further taps are ignored.
        if (claimJob?.isActive == true) return
        val offerId = state.offerId ?: return
        requestSequence += 1
        val requestId = requestSequence
        if (shouldTrackTap) {
            analytics.track(
                ReactivationAnalyticsRecord(
                    event = ReactivationEvent.CLAIM_TAP,
                    entrySource = state.entrySource,
                    stage = ClaimStage.CLAIMING,
                    isRestoredContext = state.restoredContext,
                )
            )
        }
        // Claiming presents the offer and sets the retry action to CLAIM, so a later network
        // failure retries the claim.
        val claiming = state.copy(
            stage = ClaimStage.CLAIMING,
            isPresented = true,
            authority = authority,
            errorReason = null,
            retryAction = ClaimAction.CLAIM,
        )
        _state.value = claiming
        claimJob = viewModelScope.launch {
            try {
                claimOffer(offerId, authority)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                if (isRequestCurrent(requestId, authority)) {
                    handleClaimError(error)
                }
                return@launch
            }
            // A result arriving after a reset, a new request or an account change is discarded.
            if (!isRequestCurrent(requestId, authority)) return@launch
            _state.value = claiming.copy(stage = ClaimStage.COMPLETED)
            analytics.track(
                ReactivationAnalyticsRecord(
                    event = ReactivationEvent.CLAIM_SUCCESS,
                    entrySource = state.entrySource,
                    stage = ClaimStage.COMPLETED,
                    isRestoredContext = state.restoredContext,
                )
            )
            // The finished attempt is removed from storage; COMPLETED stays in memory until
            // dismiss resets it.
            attemptStore.save(null)
        }
    }

    private companion object {
        // Stages in which a load for another offer keeps the current flow.
        val busyStages = setOf(
            ClaimStage.RESOLVING,
            ClaimStage.AUTHENTICATION_REQUIRED,
            ClaimStage.CLAIMING,
            ClaimStage.RECOVERABLE_ERROR,
        )

        // Stages in which a hidden offer can be presented again.
        val resumableStages = setOf(
            ClaimStage.AUTHENTICATION_REQUIRED,
            ClaimStage.OFFER_READY,
            ClaimStage.RECOVERABLE_ERROR,
        )
    }
}
