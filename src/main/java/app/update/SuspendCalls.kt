package app.update

import app.session2.ReconcileAction
import kotlinx.coroutines.CancellationException

/**
 * Runs [block] and turns any throw into `null`; cancellation is rethrown.
 */
suspend fun <T : Any> runSuspendOrNull(block: suspend () -> T?): T? = try {
    block()
} catch (error: CancellationException) {
    // Rethrown so cancellation still propagates instead of reading as a failed call.
    throw error
} catch (error: Throwable) {
    null
}

fun reconcileActionFor(resendBecauseUnverified: Boolean): ReconcileAction =
    if (resendBecauseUnverified) ReconcileAction.RESEND_AFTER_SHORT_WAIT else ReconcileAction.RECONCILE
