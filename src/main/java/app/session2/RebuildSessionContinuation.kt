/*
 * Keeps runPreprobe's state across a suspension: the service, account id, shared ref, timestamp
 * and last result. On resume, invokeSuspend records the result, sets label's sign bit and calls
 * runPreprobe again with null arguments and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

private class RebuildSessionContinuation(
    private val ownerController: TunnelController,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var service: TunnelController? = null

    var accountId: String? = null

    var ref: Ref.ObjectRef<*>? = null

    var timestamp: Long = 0L

    var result: Any? = null

    var label = 0

    override fun invokeSuspend(`$result`: Any?): Any? {
        result = `$result`
        label = label or Integer.MIN_VALUE
        return ownerController.runPreprobe(null, null, this)
    }
}
