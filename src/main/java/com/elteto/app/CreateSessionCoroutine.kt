/*
 * Runs one attempt to open a direct-purchase checkout, working on the owning view model's attempt
 * store, UI state, repository and analytics. The persisted attempt is first matched against the
 * current authority: it is rebound when only the authority differs but the principal is the same,
 * and dropped otherwise. Once checkout is allowed, the attempt is stored and a session is
 * requested. Each DirectCheckoutResult branch then decides what is stored (the attempt, a changed
 * copy, or null), which event is tracked and which stage the UI shows. Cancellation is rethrown,
 * and any other throwable becomes a retryable network error.
 */
package com.elteto.app

import com.elteto.core.data.DirectCheckoutResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/**
 * Holds one persisted attempt and the view model whose internal state it changes; nothing is kept
 * across runs.
 */
private class CreateSessionCoroutine(
    private val persisted: PersistedDirectPurchaseAttempt,
    private val viewModel: DirectPurchaseFlowViewModel,
) {
    /**
     * Several branches end by handing back to viewModel.createSession, reconcileAttempt or
     * openPortalForAttempt, so the flow can pass through this method again with a changed attempt.
     */
    suspend fun run() {
        try {
            if (!persisted.belongsTo(viewModel.currentAuthority())) {
                // Same principal under a new authority: the copy is stored, shown and restarted,
                // and this run stops.
                if (persisted.hasSamePrincipal(viewModel.currentAuthority())) {
                    val rebound = persisted.copy(authority = viewModel.currentAuthority())
                    viewModel.attemptStore.write(encodePersistedDirectPurchaseAttempt(rebound))
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(attempt = rebound)
                    viewModel.createSession(rebound)
                    return
                }
                // A different principal cannot reuse the attempt, so the stored record is cleared
                // and the UI is reset to a bare BLOCKED state.
                viewModel.attemptStore.write(null)
                viewModel.mutableUiState.value = DirectPurchaseUiState(stage = DirectPurchaseStage.BLOCKED)
                return
            }
            
            val authorization = viewModel.checkoutAllowed()
            
            // Same outcome as HideCheckout below: the stored attempt is cleared and the reset
            // dialog is marked dismissed.
            if (!authorization) {
                viewModel.attemptStore.write(null)
                viewModel.mutableUiState.value = DirectPurchaseUiState(
                    stage = DirectPurchaseStage.BLOCKED,
                    notice = DirectCheckoutNotice.INVALID_SESSION,
                    resetDialogDismissed = true
                )
                return
            }
            // The attempt is stored before the repository call, so if the call throws, the catch
            // at the end leaves it stored.
            viewModel.attemptStore.write(encodePersistedDirectPurchaseAttempt(persisted))
            val result = viewModel.repository.createCheckoutSession(persisted.checkoutAttempt())

            // The authority may have changed while the request was suspended; if
            // rejectChangedAuthority reports that, the result is ignored.
            if (viewModel.rejectChangedAuthority(persisted)) return
            
            when (result) {
                is DirectCheckoutResult.SessionReady -> {
                
                    // Permission is checked again because it may have been withdrawn while the
                    // session was being created.
                    if (!viewModel.checkoutAllowed()) {
                        viewModel.suspendCheckoutAndReconcile(persisted)
                        return
                    }
                    
                    viewModel.analytics.track(persisted.event(DirectConversionEventName.CHECKOUT_OPENED))
                    
                    // Emits the session URL as a browser event together with the BROWSER_OPENED
                    // stage.
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                        stage = DirectPurchaseStage.BROWSER_OPENED,
                        attempt = persisted,
                        browserEvent = DirectCheckoutBrowserEvent(url = result.session.url)
                    )
                    
                }

                is DirectCheckoutResult.Retryable -> {
                
                    // Takes plan, variant and idempotency key from the result, so the retry may
                    // differ from the stored attempt in all three.
                    val retry = persisted.copy(
                        planId = result.attempt.planId,
                        variant = result.attempt.variant,
                        idempotencyKey = result.attempt.idempotencyKey
                    )
                    
                    viewModel.attemptStore.write(encodePersistedDirectPurchaseAttempt(retry))
                    
                    // When no checkout is in progress, this is reported as a retryable network
                    // error, and the stored retry copy is kept for the user to resume.
                    if (!result.checkoutInProgress) {
                        viewModel.analytics.track(
                            retry.event(
                                DirectConversionEventName.CHECKOUT_ERROR,
                                DirectConversionResultCategory.RETRYABLE,
                                DirectConversionErrorCategory.NETWORK
                            )
                        )
                        viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                            stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                            attempt = retry,
                            browserEvent = null
                        )
                        return
                    }
                    
                    // The action depends only on whether adding the key to inProgressResentKeys
                    // reported it as newly added, so repeats of one key can be routed differently.
                    val action = directCheckoutInProgressAction(viewModel.inProgressResentKeys.add(retry.idempotencyKey))
                    
                    when (action) {

                        // Shows CREATING_SESSION, then waits before the checks below and a resend
                        // with the same idempotency key.
                        DirectInProgressAction.RESEND_AFTER_SHORT_WAIT -> {
                        
                            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                                stage = DirectPurchaseStage.CREATING_SESSION,
                                attempt = retry,
                                browserEvent = null
                            )
                            
                            delay(2_000L)
                            
                        }

                        // Shows the retry's processing state and hands off to reconciliation
                        // instead of resending.
                        DirectInProgressAction.RECONCILE -> {
                            viewModel.mutableUiState.value = retry.processingState()
                            viewModel.reconcileAttempt(retry)
                            return
                        }

                    }
                    
                    // The two-second wait is another window in which the authority or the checkout
                    // permission may change, so both are checked again.
                    if (viewModel.rejectChangedAuthority(retry)) return
                    
                    if (!viewModel.checkoutAllowed()) {
                        viewModel.suspendCheckoutAndReconcile(retry)
                        return
                    }
                    
                    viewModel.createSession(retry)
                    
                }

                // Both results are handled the same way: the attempt is marked as needing
                // authentication and kept.
                DirectCheckoutResult.AuthenticationRequired,
                DirectCheckoutResult.VerifyAccount -> {
                
                    val authRequired = persisted.copy(authenticationRequired = true)
                    
                    viewModel.attemptStore.write(encodePersistedDirectPurchaseAttempt(authRequired))
                    
                    viewModel.analytics.track(
                        persisted.event(
                            DirectConversionEventName.CHECKOUT_ERROR,
                            DirectConversionResultCategory.BLOCKED,
                            DirectConversionErrorCategory.AUTHENTICATION
                        )
                    )
                    
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                        stage = DirectPurchaseStage.AWAITING_AUTHENTICATION,
                        attempt = authRequired,
                        browserEvent = null
                    )
                    
                }

                // An existing subscription is sent to the portal only when portalAllowed;
                // otherwise the attempt is cleared and SUBSCRIPTION_EXISTS is shown.
                DirectCheckoutResult.OpenPortal -> {
                
                    if (!viewModel.portalAllowed()) {
                        viewModel.attemptStore.write(null)
                        viewModel.mutableUiState.value = DirectPurchaseUiState(
                            stage = DirectPurchaseStage.BLOCKED,
                            resultServerId = persisted.returnServerId,
                            notice = DirectCheckoutNotice.SUBSCRIPTION_EXISTS
                        )
                        return
                    }
                    
                    // The stored copy becomes a PORTAL flow before the portal is opened, so the
                    // stored record names the portal flow.
                    val portal = persisted.copy(flowKind = DirectPurchaseFlowKind.PORTAL)
                    
                    viewModel.attemptStore.write(encodePersistedDirectPurchaseAttempt(portal))
                    
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(attempt = portal)
                    
                    viewModel.openPortalForAttempt(portal)
                    
                }

                // The stored attempt is left as is; only the UI is blocked, with the
                // PAYMENT_OVERLAP notice.
                DirectCheckoutResult.PaymentOverlap -> {
                
                    viewModel.analytics.track(
                        persisted.event(
                            DirectConversionEventName.CHECKOUT_ERROR,
                            DirectConversionResultCategory.BLOCKED,
                            DirectConversionErrorCategory.PAYMENT_OVERLAP
                        )
                    )
                    
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                        stage = DirectPurchaseStage.BLOCKED,
                        attempt = persisted,
                        browserEvent = null,
                        notice = DirectCheckoutNotice.PAYMENT_OVERLAP
                    )
                    
                }

                DirectCheckoutResult.RefreshEntitlements -> viewModel.reconcileAttempt(persisted)
                // The attempt is dropped and a fresh state shows PLAN_CHANGED with the return
                // server id; the stage is left at its default.
                DirectCheckoutResult.RefreshPlans -> {
                
                    viewModel.attemptStore.write(null)
                    
                    viewModel.mutableUiState.value = DirectPurchaseUiState(
                        resultServerId = persisted.returnServerId,
                        notice = DirectCheckoutNotice.PLAN_CHANGED
                    )
                    
                    // Any exception from refreshPlans stays inside runCatching, so it does not
                    // reach the catch below and the PLAN_CHANGED state remains.
                    runCatching { viewModel.refreshPlans() }
                    
                }

                DirectCheckoutResult.HideCheckout -> {
                    viewModel.attemptStore.write(null)
                    viewModel.mutableUiState.value = DirectPurchaseUiState(
                        stage = DirectPurchaseStage.BLOCKED,
                        notice = DirectCheckoutNotice.INVALID_SESSION,
                        resetDialogDismissed = true
                    )
                }

                // Unlike HideCheckout, this keeps the return server id and does not mark the reset
                // dialog as dismissed.
                DirectCheckoutResult.InvalidSession -> {
                
                    viewModel.attemptStore.write(null)
                    
                    viewModel.mutableUiState.value = DirectPurchaseUiState(
                        stage = DirectPurchaseStage.BLOCKED,
                        resultServerId = persisted.returnServerId,
                        notice = DirectCheckoutNotice.INVALID_SESSION
                    )
                    
                }

                // The attempt stays stored and no event is tracked; the UI offers a retry with
                // TEMPORARILY_UNAVAILABLE.
                DirectCheckoutResult.Failed -> {
                
                    viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                        stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                        attempt = persisted,
                        browserEvent = null,
                        notice = DirectCheckoutNotice.TEMPORARILY_UNAVAILABLE
                    )
                    
                }
                
            }
            
        } catch (cancellation: CancellationException) {
            // Rethrown so that cancelling the coroutine is not recorded as a checkout error.
            throw cancellation
        } catch (failure: Throwable) {
            // Any other failure, including one from store writes or analytics, is tracked as a
            // retryable network error.
            viewModel.analytics.track(
                persisted.event(
                    DirectConversionEventName.CHECKOUT_ERROR,
                    DirectConversionResultCategory.RETRYABLE,
                    DirectConversionErrorCategory.NETWORK
                )
            )
            viewModel.mutableUiState.value = viewModel.mutableUiState.value.copy(
                stage = DirectPurchaseStage.RECOVERABLE_ERROR,
                attempt = persisted,
                browserEvent = null
            )
        }
    }
}
