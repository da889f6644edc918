/*
 * OkHttp interceptor that rebuilds every request with the provider's identity headers before
 * proceeding.
 */
package com.elteto.core.network

import okhttp3.Interceptor
import okhttp3.Response

class ClientIdentityInterceptor(
    private val provider: ClientIdentityProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().withClientIdentity(provider))
}
