/*
 * Sets the shared flag before cancelling the call, so the failure that cancelling triggers is read
 * as cancellation.
 */
package com.elteto.core.data

import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call

private class ExecuteRequestCancelHandler(
    private val cancelledByContinuation: AtomicBoolean,
    private val call: Call,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        cancelledByContinuation.set(true)
        call.cancel()
    }
}
