package com.elteto.core.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Passes each response's `Date` and `Age` headers, together with the local time
 * at receipt, to [SystemClockSuspicion].
 */
internal class ServerClockSkewInterceptor(
    private val nowMillis: () -> Long = System::currentTimeMillis,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Local time is read after the response arrives, so it marks receipt; either header is
        // null when absent.
        SystemClockSuspicion.recordServerDate(
            response.header("Date"),
            nowMillis(),
            response.header("Age"),
        )
        return response
    }
}
