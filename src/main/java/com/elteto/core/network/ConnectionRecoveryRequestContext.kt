/*
 * Passes a background-recovery flag from coroutine context to OkHttp requests: running under
 * element sets the thread-local, and capture then tags requests built on that thread.
 */
package com.elteto.core.network

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement
import okhttp3.Request

object ConnectionRecoveryRequestContext {
    private val backgroundRecovery = ThreadLocal<Boolean>()

    val element: CoroutineContext get() = backgroundRecovery.asContextElement(value = true)

    val foregroundElement: CoroutineContext get() = backgroundRecovery.asContextElement(value = false)

    // Tags the request when it is issued from a background recovery coroutine.
    internal fun capture(request: Request): Request {
        // A flag that is unset (null) or false leaves the request untouched.
        return if (backgroundRecovery.get() == true) {
            request.newBuilder()
                .tag(BackgroundConnectionRecovery::class.java, BackgroundConnectionRecovery)
                .build()
        } else {
            request
        }
    }
}
