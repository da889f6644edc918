/*
 * Rewrites a 503 response whose Retry-After header is exactly "0" so that it carries "1", and
 * passes every other response through unchanged.
 */
package com.elteto.core.network

import okhttp3.Interceptor
import okhttp3.Response

internal class NeverReplayFollowUpGuardInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code != 503 || response.header("Retry-After") != "0") return response
        return response.newBuilder()
            .header("Retry-After", "1")
            .build()
    }
}
