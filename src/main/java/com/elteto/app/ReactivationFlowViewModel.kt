/*
 * Runs a reactivation-offer flow as a state machine. It opens an offer behind an in-app growth
 * gate, resolves it against fresh growth status, asks for sign-in when the authority is not
 * authenticated, and claims it, publishing each step as a ReactivationUiState on a StateFlow. Each
 * stage change also writes a JSON-encoded PersistedReactivationAttempt through the attempt store,
 * and the init block decodes that record at start-up to resume an interrupted resolve or claim.
 * Each launched coroutine records an increasing operation generation and the authority it started
 * with, and discards its result if either has changed by the time it returns. Top-level helpers
 * convert between UI and persisted forms, filter active offers, fingerprint authorities with
 * SHA-256 and map backend HTTP statuses to error categories.
 */
package com.elteto.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elteto.core.model.GrowthMutationResult
import com.elteto.core.model.GrowthReactivationOffer
import com.elteto.core.model.GrowthStatus
import com.elteto.core.network.BackendApiException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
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
 * Callers drive it through openOffer, claim, retry, dismiss and the authority, foreground and
 * feature-gate callbacks. The status fetch, the claim call and the authority lookup are injected
 * as lambdas. By default awaitCurrentAuthority calls currentAuthority, foregroundStatus calls
 * refreshStatus, the feature check allows everything and in-app growth is disabled.
 */
internal class ReactivationFlowViewModel(
    private val attemptStore: ReactivationAttemptStore,
    private val refreshStatus: suspend () -> GrowthStatus,
    private val claimOffer: suspend (String) -> GrowthMutationResult,
    private val currentAuthority: () -> ReactivationAuthority?,
    private val awaitCurrentAuthority: suspend () -> ReactivationAuthority? =
        { currentAuthority() },
    private val featureAllowed: suspend () -> Boolean = { true },
    private val analytics: ReactivationAnalytics = NoOpReactivationAnalytics,
    private val inAppGrowthEnabled: suspend () -> Boolean = { false },
    private val foregroundStatus: suspend () -> GrowthStatus? = { refreshStatus() },
) : ViewModel() {
    // Only this class writes the state. Every transition replaces the whole value, usually with a
    // copy, so collectors never see a half-updated state.
    private val mutableUiState = MutableStateFlow(ReactivationUiState())
    val uiState: StateFlow<ReactivationUiState> = mutableUiState.asStateFlow()

    // Bumped whenever a new operation starts so that stale coroutines can detect they were superseded.
    private var operationGeneration = 0L
    // Holds either a resolve or a passive refresh. Both share this slot, so starting one cancels
    // the other.
    private var resolveJob: Job? = null
    // Allows at most one claim at a time: claim and startClaim return early while this job is
    // active.
    private var claimJob: Job? = null
    // Waits on inAppGrowthEnabled for openOffer. While it is active, refreshPassiveAccountOffer
    // only sets a flag instead of running.
    private var entryGateJob: Job? = null
    // Set when a passive refresh is asked for while the entry gate is pending. If in-app growth
    // turns out disabled, the gate runs that refresh instead of the open. openOffer and clear
    // reset it.
    private var passiveRefreshAfterEntryGate = false
    // True until the init restore coroutine ends, whether it succeeds, fails or is cancelled.
    // onAccountForegrounded defers during this window, and onAuthorityChanged ignores calls while
    // the state is still IDLE.
    private var restoreInProgress = true
    // Remembers a foreground event that arrived during restore, so that it can be replayed once
    // restore ends.
    private var passiveAccountRefreshDeferred = false

    // Captures the generation before suspending on storage and authority lookups. If any user
    // action bumped it in the meantime, the stored record is ignored so that it cannot overwrite
    // newer state.
    init {
        val generation = operationGeneration
        viewModelScope.launch {
            try {
                val stored = attemptStore.read()
                val restoredAuthority = awaitCurrentAuthority()
                if (generation != operationGeneration) return@launch
                val pending = decodePersistedReactivationAttempt(stored)
                val validPending = pending?.takeIf { it.offerId.isCanonicalOfferId() }
                // A decoded record whose offer id fails the canonical check is erased from the
                // store rather than restored.
                if (pending != null && validPending == null) attemptStore.write(null)
                if (validPending != null) restore(validPending, restoredAuthority)
            } finally {
                // This runs from a finally block, so the flag clears and a deferred foreground
                // refresh is replayed even when reading or restoring throws.
                restoreInProgress = false
                if (passiveAccountRefreshDeferred) {
                    passiveAccountRefreshDeferred = false
                    onAccountForegrounded()
                }
            }
        }
    }

    // Non-canonical ids are dropped silently. Reopening the same non-idle offer only shows a
    // hidden sheet again when its stage is OFFER_READY, AUTHENTICATION_REQUIRED or
    // RECOVERABLE_ERROR, and it keeps the flow's progress.
    fun openOffer(offerId: String, entrySource: ReactivationEntrySource) {
        if (!offerId.isCanonicalOfferId()) return
        val current = mutableUiState.value
        if (
            current.offerId == offerId &&
            current.stage != ReactivationStage.IDLE
        ) {
            if (
                !current.isPresented &&
                current.stage in representableStages
            ) {
                val next = current.copy(entrySource = entrySource, isPresented = true)
                mutableUiState.value = next
                persist(next.toPersisted())
            }
            return
        }
        // A different offer cannot replace one that is mid-flow (resolving, awaiting sign-in,
        // claiming or in a recoverable error), so the call is ignored.
        if (
            current.offerId != null &&
            current.stage in activeFlowStages
        ) {
            return
        }
        // A new open invalidates and cancels every older coroutine, then waits on the in-app
        // growth gate before it touches any state.
        operationGeneration += 1
        val expectedGeneration = operationGeneration
        passiveRefreshAfterEntryGate = false
        entryGateJob?.cancel()
        resolveJob?.cancel()
        claimJob?.cancel()
        entryGateJob = viewModelScope.launch {
            val enabled = inAppGrowthEnabled()
            if (expectedGeneration != operationGeneration) return@launch
            // Read and reset after the gate returns. When growth is disabled, a passive refresh
            // that was deferred while the gate ran is performed now instead of the open.
            val shouldRefreshPassive = passiveRefreshAfterEntryGate
            passiveRefreshAfterEntryGate = false
            if (enabled) {
                openAllowedOffer(offerId, entrySource)
            } else if (shouldRefreshPassive) {
                refreshPassiveAccountOffer(afterEntryGate = true)
            }
        }
    }

    // Runs only after the entry gate has allowed growth. An authenticated authority goes straight
    // to resolve. Otherwise the attempt is shown and persisted as AUTHENTICATION_REQUIRED so that
    // it can continue after sign-in.
    private fun openAllowedOffer(
        offerId: String,
        entrySource: ReactivationEntrySource,
    ) {
        val authority = currentAuthority()
        analytics.track(
            ReactivationEvent(
                ReactivationEventName.OFFER_OPENED,
                entrySource,
                ReactivationStage.RESOLVING,
                restoredContext = false,
            ),
        )
        val pending = PersistedReactivationAttempt(
            offerId = offerId,
            entrySource = entrySource,
            stage = if (authority?.isAuthenticated == true) {
                ReactivationStage.RESOLVING
            } else {
                ReactivationStage.AUTHENTICATION_REQUIRED
            },
            isPresented = true,
            authority = authority,
        )
        if (!authority.isAuthenticatedAuthority()) {
            mutableUiState.value = pending.toUiState(
                errorCategory = ReactivationErrorCategory.AUTHENTICATION_REQUIRED,
            )
            persist(pending)
            return
        }
        resolve(pending.copy(authority = authority), restoredContext = false)
    }

    // Acts only from AUTHENTICATION_REQUIRED and only once the current authority is authenticated.
    // It then resumes either the claim or the resolve, according to retryAction.
    fun onAuthenticationSucceeded() {
        val current = mutableUiState.value
        if (current.stage != ReactivationStage.AUTHENTICATION_REQUIRED) return
        val authority = currentAuthority().takeIf { it.isAuthenticatedAuthority() } ?: return
        resumeAuthenticatedState(current, authority, current.restoredContext)
    }

    fun onAuthorityChanged() {
        // Restore reads the authority itself, so a change during an idle restore needs no handling
        // here. Any other call supersedes all running work and chooses one of four outcomes by
        // comparing the authority in the state with the current one.
        if (restoreInProgress && mutableUiState.value.stage == ReactivationStage.IDLE) return
        operationGeneration += 1L
        entryGateJob?.cancel()
        resolveJob?.cancel()
        claimJob?.cancel()
        val current = mutableUiState.value
        val stored = current.authority
        val restored = currentAuthority()
        // First case: the flow is waiting for sign-in, the state holds no authenticated authority,
        // and the current one is authenticated, so the flow resumes.
        if (
            current.stage == ReactivationStage.AUTHENTICATION_REQUIRED &&
            !stored.isAuthenticatedAuthority() &&
            restored.isAuthenticatedAuthority()
        ) {
            resumeAuthenticatedState(current, requireNotNull(restored), current.restoredContext)
        } else if (
            current.stage in setOf(
                ReactivationStage.AUTHENTICATION_REQUIRED,
                ReactivationStage.RESOLVING,
                ReactivationStage.CLAIMING,
            ) &&
            !restored.isAuthenticatedAuthority()
        ) {
            // Second case: an active stage has lost authentication and falls back to
            // AUTHENTICATION_REQUIRED with a resolve retry. A state without an offer id or source
            // is cleared instead.
            showAuthenticationRequired(
                offerId = current.offerId ?: return clear(),
                source = current.entrySource ?: return clear(),
                authority = restored,
                isPresented = current.isPresented,
                restoredContext = current.restoredContext,
                retryAction = ReactivationRetryAction.RESOLVE,
            )
        } else if (
            stored != null &&
            stored.samePrincipal(restored)
        ) {
            // Third case: the stored authority has the same type and fingerprint as the current
            // one. The flow resumes its previous action if the authority is still authenticated,
            // and otherwise asks for sign-in while keeping retryAction. Any other change,
            // including a different principal, clears the flow.
            if (restored.isAuthenticatedAuthority()) {
                resumeAuthenticatedState(
                    current.copy(
                        offerId = current.offerId ?: return clear(),
                        entrySource = current.entrySource ?: return clear(),
                    ),
                    requireNotNull(restored),
                    restoredContext = true,
                )
            } else {
                showAuthenticationRequired(
                    offerId = current.offerId ?: return clear(),
                    source = current.entrySource ?: return clear(),
                    authority = restored,
                    isPresented = current.isPresented,
                    restoredContext = true,
                    retryAction = current.retryAction,
                )
            }
        } else clear()
    }

    // Public entry for a passive refresh. It respects a pending entry gate.
    fun refreshPassiveAccountOffer() {
        refreshPassiveAccountOffer(afterEntryGate = false)
    }

    // Fetches the foreground status and publishes its first active offer as a hidden ACCOUNT_CARD
    // offer in OFFER_READY. The call needs an authenticated authority. While an openOffer gate is
    // pending, the call is only remembered unless it comes from that gate.
    private fun refreshPassiveAccountOffer(afterEntryGate: Boolean) {
        val authority = currentAuthority().takeIf { it.isAuthenticatedAuthority() } ?: return
        if (!afterEntryGate && entryGateJob?.isActive == true) {
            passiveRefreshAfterEntryGate = true
            return
        }
        operationGeneration += 1L
        val expectedGeneration = operationGeneration
        entryGateJob?.cancel()
        resolveJob?.cancel()
        resolveJob = viewModelScope.launch {
            // A feature check that throws counts as not allowed.
            if (!runCatching { featureAllowed() }.getOrDefault(false)) return@launch
            val status = try {
                foregroundStatus()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Throwable) {
                null
            }
            if (!isCurrent(expectedGeneration, authority)) return@launch
            // When there is no status, only a stale hidden account-card offer is dropped. A
            // presented flow, or any other flow, is left as it is.
            if (status == null) {
                val current = mutableUiState.value
                if (
                    current.entrySource == ReactivationEntrySource.ACCOUNT_CARD &&
                    current.stage == ReactivationStage.OFFER_READY &&
                    !current.isPresented
                ) {
                    mutableUiState.value = ReactivationUiState()
                    attemptStore.write(null)
                }
                return@launch
            }
            val offer = status.activeOffers().firstOrNull()
            // With no active offer the passive offer is gone, so the whole flow is cleared, which
            // also bumps the generation.
            if (offer == null) {
                clear()
                return@launch
            }
            val pending = PersistedReactivationAttempt(
                offerId = offer.id,
                entrySource = ReactivationEntrySource.ACCOUNT_CARD,
                stage = ReactivationStage.OFFER_READY,
                isPresented = false,
                authority = authority,
            )
            mutableUiState.value = pending.toUiState(offer)
            attemptStore.write(encodePersistedReactivationAttempt(pending))
        }
    }

    // Deferred while restore runs. Otherwise it refreshes only when the state is idle or is the
    // hidden passive account-card offer, so a visible or in-progress flow is never replaced by the
    // refresh.
    fun onAccountForegrounded() {
        if (restoreInProgress) {
            passiveAccountRefreshDeferred = true
            return
        }
        val current = mutableUiState.value
        if (
            current.stage != ReactivationStage.IDLE &&
            (
                current.entrySource != ReactivationEntrySource.ACCOUNT_CARD ||
                    current.stage != ReactivationStage.OFFER_READY ||
                    current.isPresented
            )
        ) return
        refreshPassiveAccountOffer()
    }

    fun presentAccountOffer() {
        // Opens the passive offer loaded by refreshPassiveAccountOffer and does nothing when no
        // offer is loaded. Because that offer is already in OFFER_READY with the same id,
        // openOffer only marks it presented.
        mutableUiState.value.offer?.id?.let { openOffer(it, ReactivationEntrySource.ACCOUNT_CARD) }
    }

    // The Account tab's acquisition card opens the passive offer.
    fun onAcquisitionClicked() = presentAccountOffer()

    // Hides states the user can come back to and keeps them persisted. Finished states
    // (UNAVAILABLE, CLAIMED) are cleared. RESOLVING, CLAIMING and IDLE ignore a dismiss.
    fun dismiss() {
        val current = mutableUiState.value
        when (current.stage) {
            ReactivationStage.OFFER_READY,
            ReactivationStage.RECOVERABLE_ERROR,
            ReactivationStage.AUTHENTICATION_REQUIRED -> {
                val next = current.copy(isPresented = false)
                mutableUiState.value = next
                persist(next.toPersisted())
            }
            ReactivationStage.UNAVAILABLE,
            ReactivationStage.CLAIMED -> clear()
            else -> Unit
        }
    }

    // Works only from RECOVERABLE_ERROR. Without an authenticated authority it switches to
    // AUTHENTICATION_REQUIRED. Otherwise it repeats the failed claim or re-resolves, according to
    // retryAction, without tracking a claim tap. A state missing its offer id or source returns
    // silently.
    fun retry() {
        val current = mutableUiState.value
        if (current.stage != ReactivationStage.RECOVERABLE_ERROR) return
        val authority = currentAuthority().takeIf { it.isAuthenticatedAuthority() }
        if (authority == null) {
            showAuthenticationRequired(
                offerId = current.offerId ?: return,
                source = current.entrySource ?: return,
                authority = currentAuthority(),
                isPresented = true,
                restoredContext = current.restoredContext,
            )
            return
        }
        if (current.retryAction == ReactivationRetryAction.CLAIM) {
            startClaim(current.copy(authority = authority), authority, analyticsClaimTap = false)
        } else {
            resolve(
                PersistedReactivationAttempt(
                    current.offerId ?: return,
                    current.entrySource ?: return,
                    ReactivationStage.RESOLVING,
                    isPresented = true,
                    authority = authority,
                ),
                current.restoredContext,
            )
        }
    }

    // Needs a loaded offer in OFFER_READY and no running claim. When the source is missing, the
    // sign-in record falls back to ACCOUNT_CARD.
    fun claim() {
        val current = mutableUiState.value
        if (current.stage != ReactivationStage.OFFER_READY || claimJob?.isActive == true) return
        val offer = current.offer ?: return
        val authority = currentAuthority().takeIf { it.isAuthenticatedAuthority() }
        if (authority == null) {
            showAuthenticationRequired(
                offerId = offer.id,
                source = current.entrySource ?: ReactivationEntrySource.ACCOUNT_CARD,
                authority = currentAuthority(),
                isPresented = true,
                restoredContext = current.restoredContext,
            )
            return
        }
        startClaim(current.copy(offerId = offer.id), authority, analyticsClaimTap = true)
    }

    // Shows CLAIMING synchronously. A coroutine then persists the record, checks the feature gate
    // and calls claimOffer, and it checks the generation and authority after each suspension.
    private fun startClaim(
        current: ReactivationUiState,
        authority: ReactivationAuthority,
        analyticsClaimTap: Boolean,
    ) {
        if (claimJob?.isActive == true) return
        val offerId = current.offerId ?: return
        operationGeneration += 1L
        val expectedGeneration = operationGeneration
        if (analyticsClaimTap) {
            analytics.track(
                ReactivationEvent(
                    name = ReactivationEventName.CLAIM_TAP,
                    entrySource = current.entrySource,
                    stage = ReactivationStage.CLAIMING,
                    restoredContext = current.restoredContext,
                ),
            )
        }
        val claiming = current.copy(
            stage = ReactivationStage.CLAIMING,
            isPresented = true,
            authority = authority,
            errorCategory = null,
            retryAction = ReactivationRetryAction.CLAIM,
        )
        mutableUiState.value = claiming
        claimJob = viewModelScope.launch {
            try {
                // The record is written before the network call, with retryAction CLAIM. If the
                // process dies during the claim, restore finds this record and retries the claim.
                attemptStore.write(encodePersistedReactivationAttempt(claiming.toPersisted()))
                if (!runCatching { featureAllowed() }.getOrDefault(false)) {
                    if (isCurrent(expectedGeneration, authority)) {
                        applyUnavailable(ReactivationErrorCategory.FORBIDDEN)
                    }
                    return@launch
                }
                // This check runs again after the claim returns, so a claim superseded by another
                // operation or by an authority change neither calls the server nor publishes its
                // result.
                if (!isCurrent(expectedGeneration, authority)) return@launch
                val result = claimOffer(offerId)
                if (!isCurrent(expectedGeneration, authority)) return@launch
                // A response without a reward or a traffic state throws here. The catch below
                // handles it as a non-backend failure: NETWORK_OR_SERVER, which leaves a retryable
                // claim.
                val reward = result.grant?.rewardBytes
                    ?: error("Reactivation claim response is missing grant.reward_bytes")
                val traffic = result.trafficState
                    ?: result.status?.trafficState
                    ?: error("Reactivation claim response is missing traffic_state")
                // Builds from the latest state rather than from current, because the state may
                // have changed while the coroutine was suspended. The arguments are positional, so
                // they must match the field order of ReactivationUiState.
                val latest = mutableUiState.value
                mutableUiState.value = latest.copy(
                    ReactivationStage.CLAIMED,
                    latest.offerId,
                    latest.entrySource,
                    latest.offer,
                    true,
                    latest.authority,
                    null,
                    reward,
                    traffic.trafficRemaining,
                    false,
                    latest.restoredContext,
                    ReactivationRetryAction.RESOLVE,
                )
                analytics.track(
                    ReactivationEvent(
                        ReactivationEventName.CLAIMED,
                        current.entrySource,
                        ReactivationStage.CLAIMED,
                        ReactivationResultCategory.CLAIMED,
                        restoredContext = current.restoredContext,
                    ),
                )
                // The record is erased only after success has been published and tracked.
                attemptStore.write(null)
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Throwable) {
                // An authentication failure within the still-current operation is applied even if the authority changed.
                val unauthorizedInCurrentOperation = failure.toReactivationErrorCategory() ==
                    ReactivationErrorCategory.AUTHENTICATION_REQUIRED &&
                    expectedGeneration == operationGeneration
                // Example: a 401 while the generation is unchanged is still applied even though
                // currentAuthority now differs. A 500 that arrives after a newer operation has
                // started is dropped.
                if (!unauthorizedInCurrentOperation && !isCurrent(expectedGeneration, authority)) return@launch
                applyClaimFailure(failure)
            }
        }
    }

    // Resets to idle and cancels all work synchronously. The store erase is launched, so it
    // finishes after the state change.
    fun clear() {
        operationGeneration += 1L
        passiveRefreshAfterEntryGate = false
        entryGateJob?.cancel()
        resolveJob?.cancel()
        claimJob?.cancel()
        mutableUiState.value = ReactivationUiState()
        viewModelScope.launch { attemptStore.write(null) }
    }

    fun onFeatureGateChanged(enabled: Boolean) {
        // Only a disable acts here. An enable takes effect at the next open or refresh.
        if (!enabled) clear()
    }

    // Resumes a persisted attempt at start-up. Without an authenticated authority it asks for
    // sign-in with the stored offer. If the stored authority is authenticated but belongs to
    // another principal, the attempt is discarded. Otherwise it re-runs the claim or the resolve
    // recorded in retryAction.
    private fun restore(
        pending: PersistedReactivationAttempt,
        restoredAuthority: ReactivationAuthority?,
    ) {
        if (!restoredAuthority.isAuthenticatedAuthority()) {
            showAuthenticationRequired(
                offerId = pending.offerId,
                source = pending.entrySource,
                authority = restoredAuthority,
                isPresented = pending.isPresented,
                restoredContext = true,
            )
            return
        }
        // The stored authority carries its fingerprint as authorityId, and authorityFingerprint
        // keeps prefixed ids unchanged. It therefore compares equal to the hash of the live
        // authority's type and id.
        if (pending.authority?.isAuthenticated == true && !pending.authority.samePrincipal(restoredAuthority)) {
            clear()
            return
        }
        val authenticatedAuthority = requireNotNull(restoredAuthority)
        val authenticatedPending = pending.copy(authority = authenticatedAuthority)
        if (pending.retryAction == ReactivationRetryAction.CLAIM) {
            startClaim(authenticatedPending.toUiState(restoredContext = true), authenticatedAuthority, analyticsClaimTap = false)
        } else {
            resolve(authenticatedPending, restoredContext = true)
        }
    }

    // Continues a flow once an authenticated authority is available. A pending claim restarts
    // directly. Otherwise a fresh resolve begins, and a state without an offer id or source is
    // left untouched.
    private fun resumeAuthenticatedState(
        current: ReactivationUiState,
        authority: ReactivationAuthority,
        restoredContext: Boolean,
    ) {
        if (current.retryAction == ReactivationRetryAction.CLAIM) {
            startClaim(current.copy(authority = authority, restoredContext = restoredContext), authority, analyticsClaimTap = false)
            return
        }
        resolve(
            PersistedReactivationAttempt(
                current.offerId ?: return,
                current.entrySource ?: return,
                ReactivationStage.RESOLVING,
                current.isPresented,
                authority,
                retryAction = ReactivationRetryAction.RESOLVE,
            ),
            restoredContext,
        )
    }

    // If the attempt has no authenticated authority, the flow switches to AUTHENTICATION_REQUIRED.
    // Otherwise it publishes and persists RESOLVING, then fetches status and looks for the same
    // offer id among the active offers. A match gives OFFER_READY, no match gives UNAVAILABLE, and
    // an exception gives RECOVERABLE_ERROR.
    private fun resolve(
        pending: PersistedReactivationAttempt,
        restoredContext: Boolean,
    ) {
        val authority = pending.authority.takeIf { it.isAuthenticatedAuthority() }
        if (authority == null) {
            showAuthenticationRequired(
                offerId = pending.offerId,
                source = pending.entrySource,
                authority = currentAuthority(),
                isPresented = pending.isPresented,
                restoredContext = restoredContext,
            )
            return
        }
        operationGeneration += 1L
        val expectedGeneration = operationGeneration
        val resolving = pending.copy(
            stage = ReactivationStage.RESOLVING,
            authority = authority,
            retryAction = ReactivationRetryAction.RESOLVE,
        )
        mutableUiState.value = resolving.toUiState(restoredContext = restoredContext)
        persist(resolving)
        // Cancels any earlier resolve or passive refresh in this slot. The generation bump above
        // has already made it stale.
        resolveJob?.cancel()
        resolveJob = viewModelScope.launch {
            if (!runCatching { featureAllowed() }.getOrDefault(false)) {
                if (isCurrent(expectedGeneration, authority)) {
                    applyUnavailable(ReactivationErrorCategory.FORBIDDEN)
                }
                return@launch
            }
            try {
                val status = refreshStatus()
                if (!isCurrent(expectedGeneration, authority)) return@launch
                // Matches only the requested id. The first active offer is not used as a
                // substitute.
                val offer = status.activeOffers().firstOrNull { it.id == pending.offerId }
                if (offer == null) {
                    applyUnavailable(ReactivationErrorCategory.OFFER_UNAVAILABLE)
                    return@launch
                }
                val ready = resolving.copy(stage = ReactivationStage.OFFER_READY)
                mutableUiState.value = ready.toUiState(offer, restoredContext = restoredContext)
                analytics.track(
                    ReactivationEvent(
                        ReactivationEventName.OFFER_RESOLVED,
                        pending.entrySource,
                        ReactivationStage.OFFER_READY,
                        ReactivationResultCategory.READY,
                        restoredContext = restoredContext,
                    ),
                )
                attemptStore.write(encodePersistedReactivationAttempt(ready))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Throwable) {
                // A stale failure is ignored. A current one becomes a retryable NETWORK_OR_SERVER
                // error with retryAction RESOLVE, and it is persisted so that the retry survives a
                // restart.
                if (!isCurrent(expectedGeneration, authority)) return@launch
                val failed = resolving.copy(stage = ReactivationStage.RECOVERABLE_ERROR)
                mutableUiState.value = failed.toUiState(errorCategory = ReactivationErrorCategory.NETWORK_OR_SERVER, restoredContext = restoredContext)
                attemptStore.write(encodePersistedReactivationAttempt(failed))
            }
        }
    }

    // Publishes, tracks and persists the sign-in step. The default retryAction RESOLVE means a
    // fresh resolve follows sign-in unless a caller passes CLAIM.
    private fun showAuthenticationRequired(
        offerId: String,
        source: ReactivationEntrySource,
        authority: ReactivationAuthority?,
        isPresented: Boolean,
        restoredContext: Boolean,
        retryAction: ReactivationRetryAction = ReactivationRetryAction.RESOLVE,
    ) {
        val pending = PersistedReactivationAttempt(
            offerId = offerId,
            entrySource = source,
            stage = ReactivationStage.AUTHENTICATION_REQUIRED,
            isPresented = isPresented,
            authority = authority,
            retryAction = retryAction,
        )
        mutableUiState.value = pending.toUiState(
            errorCategory = ReactivationErrorCategory.AUTHENTICATION_REQUIRED,
            restoredContext = restoredContext,
        )
        analytics.track(
            ReactivationEvent(
                ReactivationEventName.AUTHENTICATION_REQUIRED,
                source,
                ReactivationStage.AUTHENTICATION_REQUIRED,
                restoredContext = restoredContext,
            ),
        )
        persist(pending)
    }

    // Two backend codes are handled before the status mapping. Capability required returns the
    // flow to a hidden IDLE state. Offer not found shows UNAVAILABLE and refreshes status in the
    // background.
    private suspend fun applyClaimFailure(failure: Throwable) {
        val error = failure as? BackendApiException
        val code = error?.code ?: error?.error
        if (code == "GROWTH_CAPABILITY_REQUIRED") {
            // Keeps the offer fields while the stage returns to IDLE, and erases the record.
            mutableUiState.value = mutableUiState.value.copy(
                stage = ReactivationStage.IDLE,
                errorCategory = null,
                isPresented = false,
            )
            runCatching { attemptStore.write(null) }
            return
        }
        if (code == "GROWTH_OFFER_NOT_FOUND") {
            applyUnavailable(ReactivationErrorCategory.OFFER_UNAVAILABLE)
            viewModelScope.launch {
                // The result is not used here, and any failure is ignored.
                runCatching { refreshStatus() }
            }
            return
        }
        // Examples: 403 gives FORBIDDEN, which is terminal, so UNAVAILABLE with retry RESOLVE and
        // the record erased. 401 gives AUTHENTICATION_REQUIRED with the current authority. 503 or
        // a non-backend exception gives RECOVERABLE_ERROR with retryAction CLAIM and the record
        // kept.
        val errorCategory = failure.toReactivationErrorCategory()
        val terminal = errorCategory != ReactivationErrorCategory.NETWORK_OR_SERVER &&
            errorCategory != ReactivationErrorCategory.AUTHENTICATION_REQUIRED
        val current = mutableUiState.value
        mutableUiState.value = current.copy(
            stage = when {
                terminal -> ReactivationStage.UNAVAILABLE
                errorCategory == ReactivationErrorCategory.AUTHENTICATION_REQUIRED ->
                    ReactivationStage.AUTHENTICATION_REQUIRED
                else -> ReactivationStage.RECOVERABLE_ERROR
            },
            isPresented = true,
            authority = if (errorCategory == ReactivationErrorCategory.AUTHENTICATION_REQUIRED) {
                currentAuthority()
            } else {
                current.authority
            },
            errorCategory = errorCategory,
            retryAction = if (errorCategory == ReactivationErrorCategory.NETWORK_OR_SERVER) {
                ReactivationRetryAction.CLAIM
            } else {
                ReactivationRetryAction.RESOLVE
            },
        )
        analytics.track(
            ReactivationEvent(
                ReactivationEventName.CLAIM_ERROR,
                current.entrySource,
                mutableUiState.value.stage,
                if (terminal) ReactivationResultCategory.UNAVAILABLE else ReactivationResultCategory.RETRYABLE,
                errorCategory,
                current.restoredContext,
            ),
        )
        // Terminal outcomes erase the record, and retryable ones save the new state for retry or
        // restore. Store failures are swallowed in both cases.
        if (terminal) {
            runCatching { attemptStore.write(null) }
        } else {
            runCatching {
                attemptStore.write(
                    encodePersistedReactivationAttempt(
                        mutableUiState.value.toPersisted(),
                    ),
                )
            }
        }
    }

    // Drops the offer but keeps the sheet presented so that the outcome is visible. The record is
    // erased in a launched coroutine.
    private fun applyUnavailable(errorCategory: ReactivationErrorCategory) {
        mutableUiState.value = mutableUiState.value.copy(
            stage = ReactivationStage.UNAVAILABLE,
            offer = null,
            errorCategory = errorCategory,
            isPresented = true,
        )
        viewModelScope.launch { attemptStore.write(null) }
    }

    // Both conditions must hold: no newer operation has started, and the authority equals the one
    // captured at launch, using ReactivationAuthority equality.
    private fun isCurrent(
        expectedGeneration: Long,
        authority: ReactivationAuthority,
    ): Boolean = expectedGeneration == operationGeneration && authority == currentAuthority()

    // Fire-and-forget write. The caller's state update has already happened when the write runs.
    private fun persist(pending: PersistedReactivationAttempt) {
        viewModelScope.launch {
            attemptStore.write(encodePersistedReactivationAttempt(pending))
        }
    }

    companion object {
        /**
         * Stages that stop openOffer from switching to a different offer.
         */
        private val activeFlowStages = setOf(
            ReactivationStage.RESOLVING,
            ReactivationStage.AUTHENTICATION_REQUIRED,
            ReactivationStage.CLAIMING,
            ReactivationStage.RECOVERABLE_ERROR,
        )
        /**
         * Stages in which openOffer with the same id can show a hidden flow again.
         */
        private val representableStages = setOf(
            ReactivationStage.OFFER_READY,
            ReactivationStage.AUTHENTICATION_REQUIRED,
            ReactivationStage.RECOVERABLE_ERROR,
        )
    }
}

private const val GROWTH_OFFER_NOT_FOUND = "GROWTH_OFFER_NOT_FOUND"

private const val GROWTH_CAPABILITY_REQUIRED = "GROWTH_CAPABILITY_REQUIRED"

/**
 * Marks an authority id that is already a SHA-256 fingerprint. Decoding accepts only fingerprints
 * that start with it.
 */
private const val AUTHORITY_HASH_PREFIX = "sha256:"

private val reactivationJson = Json { ignoreUnknownKeys = false }

internal val PROACTIVE_ENTRY_SOURCES = setOf(
    ReactivationEntrySource.IN_APP_MESSAGE,
    ReactivationEntrySource.FCM,
)

/**
 * requireNotNull throws IllegalArgumentException when offerId or entrySource is null, so this may
 * only be called on states that hold an offer in progress.
 */
internal fun ReactivationUiState.toPersisted(): PersistedReactivationAttempt =
    PersistedReactivationAttempt(
        offerId = requireNotNull(offerId),
        entrySource = requireNotNull(entrySource),
        stage = stage,
        isPresented = isPresented,
        authority = authority,
        retryAction = retryAction,
    )

/**
 * The offer and error category are not persisted, so callers pass them in. restoredContext
 * defaults to false.
 */
private fun PersistedReactivationAttempt.toUiState(
    offer: GrowthReactivationOffer? = null,
    errorCategory: ReactivationErrorCategory? = null,
    restoredContext: Boolean = false,
): ReactivationUiState =
    ReactivationUiState(
        stage = stage,
        offerId = offerId,
        entrySource = entrySource,
        offer = offer,
        isPresented = isPresented,
        authority = authority,
        errorCategory = errorCategory,
        restoredContext = restoredContext,
        retryAction = retryAction,
    )

/**
 * The state comparison ignores case, so "Offered" or "ACTIVE" qualify, while any other value,
 * including null, yields no offers. Offers with non-canonical ids are dropped.
 */
internal fun GrowthStatus.activeOffers(): List<GrowthReactivationOffer> {
    val reactivation = reactivation
    return if (reactivation?.state?.lowercase() in setOf("offered", "active")) {
        reactivation?.offers.orEmpty().filter { it.id.isCanonicalOfferId() }
    } else {
        emptyList()
    }
}

internal fun ReactivationAuthority?.isAuthenticatedAuthority(): Boolean =
    this?.isAuthenticated == true

/**
 * Compares type and fingerprint, so a raw id and its stored fingerprint of the same type match. A
 * null other never matches.
 */
internal fun ReactivationAuthority.samePrincipal(other: ReactivationAuthority?): Boolean =
    other != null &&
        type == other.type &&
        authorityFingerprint() == other.authorityFingerprint()

// Already-hashed ids are kept as they are; otherwise the id is hashed together with its type.
private fun ReactivationAuthority.authorityFingerprint(): String =
    authorityId.takeIf { it.startsWith(AUTHORITY_HASH_PREFIX) }
        ?: "$AUTHORITY_HASH_PREFIX${
            MessageDigest.getInstance("SHA-256")
                .digest("$type:$authorityId".toByteArray())
                .joinToString("") { byte -> "%02x".format(byte) }
        }"

/**
 * Accepts only the form that UUID.toString produces. An uppercase UUID parses but comes back
 * lowercase, and "1-1-1-1-1" comes back zero-padded, so both are rejected. Anything fromString
 * refuses is also rejected.
 */
internal fun String.isCanonicalOfferId(): Boolean =
    try {
        UUID.fromString(this).toString() == this
    } catch (_: Throwable) {
        false
    }

/**
 * Non-backend exceptions and unlisted statuses, including 5xx and a null status, become
 * NETWORK_OR_SERVER, which callers treat as retryable.
 */
internal fun Throwable.toReactivationErrorCategory(): ReactivationErrorCategory {
    val status = (this as? BackendApiException)?.statusCode
    return when (status) {
        401 -> ReactivationErrorCategory.AUTHENTICATION_REQUIRED
        403 -> ReactivationErrorCategory.FORBIDDEN
        404 -> ReactivationErrorCategory.OFFER_UNAVAILABLE
        410 -> ReactivationErrorCategory.OFFER_EXPIRED
        412 -> ReactivationErrorCategory.PRECONDITION_CHANGED
        else -> ReactivationErrorCategory.NETWORK_OR_SERVER
    }
}

/**
 * Only the authority's type, fingerprint and auth generation are written, never the raw id.
 * Without an authority those keys are omitted.
 */
internal fun encodePersistedReactivationAttempt(attempt: PersistedReactivationAttempt): String =
    buildJsonObject {
        put("offer_id", attempt.offerId)
        put("entry_source", attempt.entrySource.name)
        put("stage", attempt.stage.name)
        put("is_presented", attempt.isPresented)
        put("retry_action", attempt.retryAction.name)
        attempt.authority?.let { authority ->
            put("authority_type", authority.type)
            put("authority_fingerprint", authority.authorityFingerprint())
            put("auth_generation", authority.authGeneration)
        }
    }.toString()

/**
 * runCatching turns any parse error, missing required key or unknown enum name into null.
 * is_presented defaults to true. A record without retry_action gets CLAIM when its stage is
 * CLAIMING and RESOLVE otherwise.
 */
internal fun decodePersistedReactivationAttempt(value: String?): PersistedReactivationAttempt? =
    if (value.isNullOrBlank()) {
        null
    } else {
        runCatching {
            val json = reactivationJson.parseToJsonElement(value).jsonObject
            val offerId = json.getValue("offer_id").jsonPrimitive.content
            if (!offerId.isCanonicalOfferId()) {
                return@runCatching null
            }
            val authorityType = json["authority_type"]?.jsonPrimitive?.contentOrNull
            val authorityFingerprint = json["authority_fingerprint"]?.jsonPrimitive?.contentOrNull
            val authGeneration = json["auth_generation"]?.jsonPrimitive?.longOrNull
            PersistedReactivationAttempt(
                offerId = offerId,
                entrySource = ReactivationEntrySource.valueOf(
                    json.getValue("entry_source").jsonPrimitive.content,
                ),
                stage = ReactivationStage.valueOf(json.getValue("stage").jsonPrimitive.content),
                isPresented = json["is_presented"]?.jsonPrimitive?.booleanOrNull ?: true,
                authority = if (
                    authorityType == null ||
                    authorityFingerprint == null ||
                    !authorityFingerprint.startsWith(AUTHORITY_HASH_PREFIX) ||
                    authGeneration == null
                ) {
                    null
                } else {
                    // The fingerprint becomes the authority id, so samePrincipal later treats it
                    // as already hashed. If auth_generation is missing, or the fingerprint lacks
                    // the prefix, the attempt is restored with no authority.
                    ReactivationAuthority(
                        type = authorityType,
                        authorityId = authorityFingerprint,
                        authGeneration = authGeneration,
                    )
                },
                retryAction = json["retry_action"]?.jsonPrimitive?.contentOrNull
                    ?.let(ReactivationRetryAction::valueOf)
                    ?: if (ReactivationStage.valueOf(json.getValue("stage").jsonPrimitive.content) == ReactivationStage.CLAIMING) {
                        ReactivationRetryAction.CLAIM
                    } else {
                        ReactivationRetryAction.RESOLVE
                    },
            )
        }.getOrNull()
    }
