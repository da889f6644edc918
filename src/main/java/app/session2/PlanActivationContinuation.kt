/*
 * Keeps connectWithRetries' working state across suspensions in ConnectionManager. The request,
 * account, session, device and plan details, the callbacks, the error and the level are saved in
 * fields so they survive a pause. When resumed, invokeSuspend hands this object back to
 * connectWithRetries, which continues from the step recorded in label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.session2

import app.events.EventStager
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

private class PlanActivationContinuation(
    private val ownerController: ConnectionManager,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var request: EventStager? = null

    var accountId: String? = null

    var sessionToken: String? = null

    var deviceId: String? = null

    var planName: String? = null

    var onSuccess: Function0<*>? = null

    var timestamp: Long? = null

    var onFailure: Function0<*>? = null

    var listener: Function2<*, *, *>? = null

    var plan: TrafficState? = null

    var message: String? = null

    var versionRef: kotlin.jvm.internal.v_2? = null

    var stateRef: kotlin.jvm.internal.x_2? = null

    var error: Exception? = null

    var level: Int = 0

    var result: Any? = null

    /**
     * Step within connectWithRetries to resume from; it starts at zero for a fresh call.
     */
    var label = 0

    override fun invokeSuspend(`$result`: Any?): Any? {
        result = `$result`
        // The sign bit ORed into label is the standard coroutine flag for a resumed call. Every
        // argument passes as null, with this object as the continuation that carries the saved
        // values.
        label = label or Integer.MIN_VALUE
        return ownerController.connectWithRetries(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            this,
        )
    }
}
