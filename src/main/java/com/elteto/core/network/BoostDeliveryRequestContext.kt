/*
 * Carries a session snapshot through coroutines in a thread-local, then stamps it onto outgoing
 * OkHttp requests as a typed tag.
 */
package com.elteto.core.network

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.asContextElement
import okhttp3.Request

object BoostDeliveryRequestContext {
    private val session: ThreadLocal<RequestSessionSnapshot?> = ThreadLocal()

    fun element(snapshot: RequestSessionSnapshot): CoroutineContext =
        session.asContextElement(snapshot)

    /**
     * Requests made outside an element() scope pass through unchanged, with no session tag.
     */
    internal fun capture(request: Request): Request {
        val snapshot = session.get() ?: return request
        return request.newBuilder()
            .tag(BoostDeliverySession::class.java, BoostDeliverySession(snapshot))
            .build()
    }
}
