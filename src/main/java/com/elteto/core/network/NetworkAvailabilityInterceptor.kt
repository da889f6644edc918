/*
 * Fails each call early, before proceeding down the chain, unless the supplied state reads ONLINE.
 */
package com.elteto.core.network

import okhttp3.Interceptor
import okhttp3.Response

class NetworkAvailabilityInterceptor(
    private val state: () -> DeviceNetworkState
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read on every call, not cached.
        val currentState = state()
        if (currentState != DeviceNetworkState.ONLINE) {
            throw DeviceNetworkUnavailableException(currentState)
        }
        return chain.proceed(chain.request())
    }
}
