/*
 * Re-checks a checkout attempt against the current authority and moves the UI state to blocked,
 * recoverable error or reconcile. Portal attempts are saved and published with authorityChanged
 * set, then again with it cleared, and go straight to processCheckout. Other attempts run
 * validateAfterAuthentication while a FlushTask job is running on the given scope.
 */
package app.session2

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

suspend fun CheckoutViewModel.sessionRefresher(scope: CoroutineScope, initial: CheckoutSession) {
    val authority = (this.currentAuthority).invoke() as PurchaseRequest
    val currentAuth = initial.authority

    // A null or guest authority skips this check, so a guest attempt continues under any current
    // authority.
    if (currentAuth != null && currentAuth.type != "guest" && !(initial.sharesAuthority(authority))) {
        attemptStore.save(null)
        uiState.w(DirectPurchaseUiState(stage = AuthStatus.BLOCKED))
        return
    }

    var attempt = initial.copy(authority = authority, authorityChanged = true)

    if (attempt.flowKind == PurchaseType.PORTAL) {
        attemptStore.save(toJson(attempt))
        uiState.w(uiState.value.copy(attempt = attempt))
        attempt = attempt.copy(authorityChanged = false)
        attemptStore.save(toJson(attempt))
        uiState.w(uiState.value.copy(attempt = attempt))
        processCheckout(attempt)
        return
    }

    uiState.w(uiState.value.copy(attempt = attempt))

    val validationJob = U6.E_2.x(scope, null, null, FlushTask(this, attempt, null), 3)

    // Cancellation is rethrown so the coroutine still stops. Any other failure becomes a Result,
    // which the when below turns into TEMPORARILY_UNAVAILABLE.
    val outcome: Any? = try {
        validateAfterAuthentication.invoke(attempt)
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Result.failure<Boolean>(t)
    }

    validationJob.Y()

    when (outcome) {
        is Result<*> -> {
            uiState.w(uiState.value.copy(
                stage = AuthStatus.RECOVERABLE_ERROR,
                attempt = attempt,
                errorCode = CheckoutErrorCode.TEMPORARILY_UNAVAILABLE
            ))
        }
        is Boolean -> {
            // Only true goes on to reconcile. False is tracked as a plan change, and the saved
            // attempt is cleared.
            if (outcome) {
                val updatedAttempt = attempt.copy(authorityChanged = false)
                uiState.w(uiState.value.copy(attempt = updatedAttempt))
                analytics.track(buildRequest(updatedAttempt, CheckoutEvent.CHECKOUT_REQUESTED))
                startReconcile(updatedAttempt)
            } else {
                analytics.track(buildRequest(attempt, CheckoutEvent.CHECKOUT_ERROR, CheckoutBlockReason.BLOCKED, CheckoutReason.PLAN_CHANGED))
                attemptStore.save(null)
                uiState.w(DirectPurchaseUiState(
                    stage = AuthStatus.BLOCKED,
                    returnServerId = attempt.returnServerId
                ))
            }
        }
    }
}
