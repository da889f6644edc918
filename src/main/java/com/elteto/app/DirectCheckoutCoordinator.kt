package com.elteto.app

import java.util.concurrent.CancellationException

/** How long to wait before retrying an immediately in-progress checkout submit. */
const val DIRECT_IN_PROGRESS_RETRY_DELAY_MILLIS = 2_000L

/**
 * Decides the next step when a direct-checkout submit is reported in progress:
 * resend after a short wait the first time for a key, reconcile otherwise.
 */
internal fun directCheckoutInProgressAction(firstForKey: Boolean): DirectInProgressAction =
    if (firstForKey) DirectInProgressAction.RESEND_AFTER_SHORT_WAIT else DirectInProgressAction.RECONCILE

/**
 * Runs one refresh call, returning null if it fails. Cancellation is
 * rethrown.
 */
internal suspend fun <T> runRefresh(block: suspend () -> T?): T? = try {
    block()
} catch (e: CancellationException) {
    // Rethrown so that cancelling the coroutine stops it instead of being turned into a null
    // refresh.
    throw e
} catch (e: Throwable) {
    // Any other failure looks the same as a block that returned null.
    null
}
