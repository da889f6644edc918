package com.elteto.core.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * While [active], blocks `/client/traffic-state` requests until the call is cancelled or
 * [maxHangMillis] elapses, then fails them with an [IOException].
 */
class TestTrafficStateHangInterceptor(
    private val active: () -> Boolean,
    private val maxHangMillis: Long = 30_000L,
    private val pollMillis: Long = 50L,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!request.url.encodedPath.endsWith("/client/traffic-state")) {
            return chain.proceed(request)
        }
        if (!active()) {
            return chain.proceed(request)
        }
        val deadline = System.nanoTime() + maxHangMillis * 1_000_000L
        // nanoTime keeps the deadline unaffected by wall-clock changes; cancellation is checked
        // every pollMillis.
        while (!chain.call().isCanceled() && System.nanoTime() < deadline) {
            Thread.sleep(pollMillis)
        }
        // Thrown after a cancel as well as at the deadline.
        throw IOException("ctrl_fault traffic_state hang")
    }
}
