/*
 * Holds the state of a resumable waitBeforeRetry call. invokeSuspend records the resumption
 * result, sets the sign bit of suspendFlags, and calls ConnectionManager.waitBeforeRetry again
 * with this object as its continuation.
 */
package app.session2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationState(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var callback: (() -> Unit)? = null
    var ref: kotlin.jvm.internal.x_2? = null
    var timestamp: Long? = null
    var result: Any? = null
    var suspendFlags: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.suspendFlags = this.suspendFlags or Int.MIN_VALUE
        return ConnectionManager.waitBeforeRetry(null, null, null, null, null, this)
    }
}
