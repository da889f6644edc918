/*
 * Drives an account screen's direct checkout and billing-portal flow by reading and rewriting the
 * directCheckout part of a shared MutableStateFlow of AccountUiState. start derives the checkout,
 * portal and card-renewal flags from two remote flags and the profile, and reloads plans when
 * checkout turns on or when a positive reload generation arrives. begin and retry send a purchase
 * attempt to the checkout repository; a ready session emits a browser event and marks a pending
 * return, which reconcileReturnIfNeeded later settles through the checkout coordinator before
 * refreshing the profile. The isSubmitting and isReconciling flags gate new actions through
 * canStartDirectStripeAction, and updateDirectCheckoutNotice clears both when an action ends.
 */
package com.elteto.app

import com.elteto.core.data.DirectCheckoutAttempt
import com.elteto.core.data.DirectCheckoutResult
import com.elteto.core.data.DirectPortalResult
import com.elteto.core.model.DirectCheckoutVariant
import com.elteto.core.model.SessionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

/**
 * runPlansRead is called with a failure callback and a block that receives ensureCurrent, which
 * the block calls after fetching and before writing plans.
 */
internal class AccountDirectCheckout(
    private val scope: CoroutineScope,
    private val mutableUiState: MutableStateFlow<AccountUiState>,
    private val dependencies: AccountDependencies,
    private val refreshProfileNow: suspend () -> Unit,
    private val runPlansRead: suspend (
        (String) -> Unit,
        suspend (() -> Unit) -> Unit,
    ) -> Unit,
) {
    /**
     * Holds the attempt made by begin or handed back in a Retryable result, so retry resends it;
     * it is cleared on a plan change, an entitlement refresh or a confirmed payment.
     */
    private var activeDirectCheckoutAttempt: DirectCheckoutAttempt? = null
    /**
     * Set when a browser session opens or entitlements need refreshing; cleared after
     * reconciliation or when the browser fails to launch.
     */
    private var pendingDirectCheckoutReturn = false
    /**
     * Never reset once HideCheckout sets it, so the start pipeline keeps checkoutEnabled false
     * even while the remote flag stays on.
     */
    private var directCheckoutDisabledByBackend = false
    /**
     * Idempotency keys already seen with an in-progress answer; Set.add returns true only the
     * first time, and that value is passed as firstForKey.
     */
    private val inProgressResentKeys = mutableSetOf<String>()

    val hasPendingReturn: Boolean
        get() = pendingDirectCheckoutReturn

    fun start() {
        scope.launch {
            // A generation of zero or less is ignored; keepNotice leaves the current notice
            // visible while plans reload.
            dependencies.directPlansReloadRequests.collect { generation ->
                if (generation > 0) {
                    loadPlans(keepNotice = true)
                }
            }
        }
        // Re-emits whenever either remote flag or the profile changes; distinctUntilChanged stops
        // other UI state updates from re-running this.
        combine(
            dependencies.appPreferencesStore.directCheckoutRemoteFlag(),
            dependencies.appPreferencesStore.directPortalRemoteFlag(),
            mutableUiState.map { it.profile }.distinctUntilChanged(),
        ) { checkoutFlag, portalFlag, profile ->
            Triple(
                isDirectCheckoutFeatureEnabled(
                    distributionChannel = DistributionChannel.value,
                    externalCheckoutEnabled = true,
                    remoteFlagEnabled = checkoutFlag,
                ) && !directCheckoutDisabledByBackend,
                isDirectCheckoutFeatureEnabled(
                    distributionChannel = DistributionChannel.value,
                    externalCheckoutEnabled = true,
                    remoteFlagEnabled = portalFlag,
                ) && profile.canOpenDirectPortal(),
                profile.isDirectCardRenewalFailed(),
            )
        }
            .onEach { (checkoutEnabled, portalEnabled, cardRenewalFailed) ->
                val previousCheckoutEnabled = mutableUiState.value.directCheckout.checkoutEnabled
                mutableUiState.value = mutableUiState.value.copy(
                    directCheckout = mutableUiState.value.directCheckout.copy(
                        checkoutEnabled = checkoutEnabled,
                        portalEnabled = portalEnabled,
                        cardRenewalFailed = cardRenewalFailed,
                    ),
                )
                // Plans load only when checkoutEnabled goes from false to true, so repeated
                // emissions with checkout already on do not refetch.
                if (checkoutEnabled && !previousCheckoutEnabled) {
                    loadPlans()
                }
            }
            .launchIn(scope)
    }

    fun loadPlans(keepNotice: Boolean = false) {
        // Does nothing while checkout is disabled, so reload requests made then are dropped rather
        // than queued.
        if (!mutableUiState.value.directCheckout.checkoutEnabled) return
        scope.launch {
            // The notice is cleared unless keepNotice is set, which lets PLAN_CHANGED from
            // submitDirectCheckout survive the reload.
            mutableUiState.value = mutableUiState.value.copy(
                directCheckout = mutableUiState.value.directCheckout.copy(
                    isLoading = true,
                    notice = if (keepNotice) {
                        mutableUiState.value.directCheckout.notice
                    } else {
                        null
                    },
                ),
            )
            runPlansRead(
                {
                    // Failure path: stops loading and shows PLANS_UNAVAILABLE, using an atomic
                    // update rather than a plain read-then-write.
                    mutableUiState.update { state ->
                        state.copy(
                            directCheckout = state.directCheckout.copy(
                                isLoading = false,
                                notice = DirectCheckoutNotice.PLANS_UNAVAILABLE,
                            ),
                        )
                    }
                },
            ) { ensureCurrent ->
                val plans = dependencies.directPayment.checkoutRepository.getPlans()
                // Called between the fetch and the write; what happens when the read is no longer
                // current is up to runPlansRead.
                ensureCurrent()
                // Plans with an empty options list are dropped, so only plans that offer something
                // to buy are shown.
                mutableUiState.value = mutableUiState.value.copy(
                    directCheckout = mutableUiState.value.directCheckout.copy(
                        plans = plans.filter { it.options.isNotEmpty() },
                        isLoading = false,
                    ),
                )
            }
        }
    }

    fun begin(planId: String, variant: DirectCheckoutVariant) {
        val checkout = mutableUiState.value.directCheckout
        // Refuses when checkout is disabled or a submit or reconcile is already running.
        if (
            !canStartDirectStripeAction(
                checkout.checkoutEnabled,
                checkout.isSubmitting,
                checkout.isReconciling,
            )
        ) return
        // Requires an authenticated session and a profile whose emailVerified is true; a null
        // profile fails this check too.
        if (
            mutableUiState.value.sessionState !is SessionState.Authenticated ||
            mutableUiState.value.profile?.emailVerified != true
        ) {
            updateDirectCheckoutNotice(DirectCheckoutNotice.VERIFY_ACCOUNT)
            return
        }
        // newPurchase may return null; the stored attempt is then null, nothing is submitted and
        // retry does nothing.
        val attempt = dependencies.directPayment.checkoutRepository
            .newPurchase(planId, variant)
        // Stored before submission so retry can resend the same attempt, with the same
        // idempotencyKey, if this submission fails.
        activeDirectCheckoutAttempt = attempt
        attempt?.let { submitDirectCheckout(it) }
    }

    fun retry() {
        activeDirectCheckoutAttempt?.let { submitDirectCheckout(it) }
    }

    fun openPortal() {
        // The portal needs a profile that allows it, portalEnabled, and no other action running.
        if (!mutableUiState.value.profile.canOpenDirectPortal()) return
        val checkout = mutableUiState.value.directCheckout
        if (
            !canStartDirectStripeAction(
                checkout.portalEnabled,
                checkout.isSubmitting,
                checkout.isReconciling,
            )
        ) return
        // Set before launching, so a second tap fails canStartDirectStripeAction and returns at
        // once.
        updateDirectCheckoutSubmitting(true)
        scope.launch {
            when (val result = dependencies.directPayment.checkoutRepository.createPortalSession()) {
                is DirectPortalResult.SessionReady -> openDirectBrowser(result.session.url)
                DirectPortalResult.VerifyAccount,
                DirectPortalResult.AuthenticationRequired,
                ->
                    updateDirectCheckoutNotice(DirectCheckoutNotice.VERIFY_ACCOUNT)

                DirectPortalResult.NotAvailable ->
                    mutableUiState.value = mutableUiState.value.copy(
                        directCheckout = mutableUiState.value.directCheckout
                            .withDirectPortalUnavailable(),
                    )

                // Turns off the portal only until the start pipeline emits again, since that
                // recomputes portalEnabled from the flags and profile; checkout hiding instead
                // persists through directCheckoutDisabledByBackend.
                DirectPortalResult.HidePortal ->
                    mutableUiState.value = mutableUiState.value.copy(
                        directCheckout = mutableUiState.value.directCheckout.copy(
                            portalEnabled = false,
                            isSubmitting = false,
                        ),
                    )

                DirectPortalResult.InvalidSession ->
                    updateDirectCheckoutNotice(DirectCheckoutNotice.INVALID_SESSION)

                DirectPortalResult.Retryable,
                DirectPortalResult.Failed,
                ->
                    updateDirectCheckoutNotice(DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE)
            }
        }
    }

    fun consumeBrowserEvent(eventId: String) {
        // Clears only the event whose id matches, so consuming an older event cannot drop a newer
        // one.
        if (mutableUiState.value.directCheckout.browserEvent?.id != eventId) return
        mutableUiState.value = mutableUiState.value.copy(
            directCheckout = mutableUiState.value.directCheckout.copy(browserEvent = null),
        )
    }

    fun onBrowserLaunchFailed(eventId: String) {
        val event = mutableUiState.value.directCheckout.browserEvent ?: return
        if (event.id != eventId) return
        // The browser never opened, so there is nothing to reconcile. The URL is kept in
        // fallbackCheckoutUrl after the event is cleared.
        pendingDirectCheckoutReturn = false
        mutableUiState.value = mutableUiState.value.copy(
            directCheckout = mutableUiState.value.directCheckout.copy(
                isSubmitting = false,
                isReconciling = false,
                notice = DirectCheckoutNotice.BROWSER_UNAVAILABLE,
                browserEvent = null,
                fallbackCheckoutUrl = event.url,
            ),
        )
    }

    /**
     * Returns when nothing is pending or a reconciliation is running, so repeated calls start at
     * most one at a time.
     */
    fun reconcileReturnIfNeeded() {
        if (!pendingDirectCheckoutReturn || mutableUiState.value.directCheckout.isReconciling) return
        scope.launch {
            mutableUiState.value = mutableUiState.value.copy(
                directCheckout = mutableUiState.value.directCheckout.copy(isReconciling = true),
            )
            val result = dependencies.directPayment.checkoutCoordinator
                .reconcileAfterBrowserReturn()
            // Cleared whatever the result; the profile is refreshed before the notice, and any
            // result other than PaidConfirmed shows PROCESSING, with updateDirectCheckoutNotice
            // also clearing isReconciling.
            pendingDirectCheckoutReturn = false
            refreshProfileNow()
            updateDirectCheckoutNotice(
                if (result is DirectCheckoutReconciliation.PaidConfirmed) {
                    DirectCheckoutNotice.PAID_CONFIRMED
                } else {
                    DirectCheckoutNotice.PROCESSING
                },
            )
        }
    }

    /**
     * Shared by begin, retry and the in-progress resend below; all pass through the same guard.
     */
    private fun submitDirectCheckout(attempt: DirectCheckoutAttempt) {
        val checkout = mutableUiState.value.directCheckout
        if (
            !canStartDirectStripeAction(
                checkout.checkoutEnabled,
                checkout.isSubmitting,
                checkout.isReconciling,
            )
        ) return
        updateDirectCheckoutSubmitting(true)
        scope.launch {
            when (val result = dependencies.directPayment.checkoutRepository.createCheckoutSession(attempt)) {
                is DirectCheckoutResult.SessionReady -> openDirectBrowser(result.session.url)
                is DirectCheckoutResult.Retryable -> {
                    // The Retryable result carries the attempt to keep, so later retries use it.
                    activeDirectCheckoutAttempt = result.attempt
                    if (result.checkoutInProgress) {
                        // For example, the first in-progress answer for key K gives firstForKey
                        // true, and a later one for K gives false; the returned action decides
                        // whether to resend or to reconcile in place.
                        val action = directCheckoutInProgressAction(
                            firstForKey = inProgressResentKeys.add(result.attempt.idempotencyKey),
                        )
                        if (action == DirectInProgressAction.RESEND_AFTER_SHORT_WAIT) {
                            // Short pause before resending the same attempt.
                            delay(DIRECT_IN_PROGRESS_RETRY_DELAY_MILLIS)
                            // isSubmitting must be cleared before the recursive call, or its own
                            // guard would see the flag and return without resending.
                            updateDirectCheckoutSubmitting(false)
                            submitDirectCheckout(result.attempt)
                            return@launch
                        }
                    } else {
                        updateDirectCheckoutNotice(DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE)
                        return@launch
                    }
                    // An in-progress answer that is not resent falls through to here: PROCESSING
                    // shows while the coordinator checks whether payment went through.
                    mutableUiState.value = mutableUiState.value.copy(
                        directCheckout = mutableUiState.value.directCheckout.copy(
                            isSubmitting = false,
                            isReconciling = true,
                            notice = DirectCheckoutNotice.PROCESSING,
                        ),
                    )
                    val reconciliation = dependencies.directPayment.checkoutCoordinator
                        .reconcileAfterBrowserReturn()
                    mutableUiState.value = mutableUiState.value.copy(
                        directCheckout = mutableUiState.value.directCheckout.copy(
                            isReconciling = false,
                        ),
                    )
                    // Only a confirmed payment drops the attempt and refreshes the profile;
                    // otherwise the attempt is kept for retry.
                    if (reconciliation is DirectCheckoutReconciliation.PaidConfirmed) {
                        activeDirectCheckoutAttempt = null
                        refreshProfileNow()
                        updateDirectCheckoutNotice(DirectCheckoutNotice.PAID_CONFIRMED)
                    } else {
                        updateDirectCheckoutNotice(DirectCheckoutNotice.PROCESSING)
                    }
                }
                // The attempt is dropped, the notice is set, and plans are reloaded with
                // keepNotice so PLAN_CHANGED stays visible.
                DirectCheckoutResult.RefreshPlans -> {
                    activeDirectCheckoutAttempt = null
                    updateDirectCheckoutNotice(DirectCheckoutNotice.PLAN_CHANGED)
                    loadPlans(keepNotice = true)
                }
                DirectCheckoutResult.VerifyAccount,
                DirectCheckoutResult.AuthenticationRequired,
                ->
                    updateDirectCheckoutNotice(DirectCheckoutNotice.VERIFY_ACCOUNT)

                DirectCheckoutResult.OpenPortal -> {
                    // Cleared first so openPortal's guard lets the portal request through.
                    updateDirectCheckoutSubmitting(false)
                    if (mutableUiState.value.directCheckout.portalEnabled) {
                        openPortal()
                    } else {
                        updateDirectCheckoutNotice(DirectCheckoutNotice.SUBSCRIPTION_EXISTS)
                    }
                }
                DirectCheckoutResult.PaymentOverlap ->
                    updateDirectCheckoutNotice(DirectCheckoutNotice.PAYMENT_OVERLAP)

                // Handled like a browser return: the attempt is dropped, a return is marked
                // pending, and reconciliation starts at once.
                DirectCheckoutResult.RefreshEntitlements -> {
                    activeDirectCheckoutAttempt = null
                    updateDirectCheckoutSubmitting(false)
                    pendingDirectCheckoutReturn = true
                    reconcileReturnIfNeeded()
                }
                DirectCheckoutResult.HideCheckout -> {
                    // Persists for this object's lifetime, so later flag emissions in start cannot
                    // re-enable checkout; plans are emptied with it.
                    directCheckoutDisabledByBackend = true
                    mutableUiState.value = mutableUiState.value.copy(
                        directCheckout = mutableUiState.value.directCheckout.copy(
                            checkoutEnabled = false,
                            plans = emptyList(),
                            isSubmitting = false,
                        ),
                    )
                }
                // Invalid sessions get their own notice, separate from the verify-account cases
                // above.
                DirectCheckoutResult.InvalidSession ->
                    updateDirectCheckoutNotice(DirectCheckoutNotice.INVALID_SESSION)

                DirectCheckoutResult.Failed ->
                    updateDirectCheckoutNotice(DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE)
            }
        }
    }

    private fun openDirectBrowser(url: String) {
        // Marked before the event is emitted; the UI then calls consumeBrowserEvent or
        // onBrowserLaunchFailed with the event's id.
        pendingDirectCheckoutReturn = true
        mutableUiState.value = mutableUiState.value.copy(
            directCheckout = mutableUiState.value.directCheckout.copy(
                isSubmitting = false,
                notice = DirectCheckoutNotice.PROCESSING,
                browserEvent = DirectCheckoutBrowserEvent(url = url),
            ),
        )
    }

    private fun updateDirectCheckoutSubmitting(value: Boolean) {
        mutableUiState.value = mutableUiState.value.copy(
            directCheckout = mutableUiState.value.directCheckout.copy(isSubmitting = value),
        )
    }

    /**
     * Marks the end of an action by clearing both busy flags so canStartDirectStripeAction allows
     * the next one; passing null removes the notice.
     */
    private fun updateDirectCheckoutNotice(notice: DirectCheckoutNotice?) {
        mutableUiState.value = mutableUiState.value.copy(
            directCheckout = mutableUiState.value.directCheckout.copy(
                isSubmitting = false,
                isReconciling = false,
                notice = notice,
            ),
        )
    }
}
