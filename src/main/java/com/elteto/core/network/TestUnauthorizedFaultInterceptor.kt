/*
 * Answers requests that carry an Authorization header with a local auth failure while a
 * caller-supplied switch is on, so the app's session-expiry handling can run without a server. A
 * faked request never reaches chain.proceed, so nothing goes out on the network.
 */
package com.elteto.core.network

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * While [active], answers every request that carries Authorization locally: the renew path with a
 * 403 and every other path with a 401.
 */
class TestUnauthorizedFaultInterceptor(
    private val active: () -> Boolean,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The header is checked first and active() is read on every request, so the switch can
        // change between calls. Requests without Authorization always go to the network, whatever
        // the switch says.
        if (request.header("Authorization") == null || !active()) {
            return chain.proceed(request)
        }
        // encodedPath holds no query string, so only the path's ending decides whether this is the
        // renew call, whatever the host or the prefix before it.
        val renew = request.url.encodedPath.endsWith("/client/session/renew")
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(if (renew) 403 else 401)
            .message(if (renew) "Forbidden" else "Unauthorized")
            .header("X-Test-Fault", if (renew) "session_renew_not_allowed" else "session_unauthorized")
            .body(
                (if (renew) {
                    "{\"error\":\"session_renew_not_allowed\",\"reason\":\"token_invalid\"}"
                } else {
                    "{\"error\":\"invalid or expired token\"}"
                }).toResponseBody("application/json".toMediaType())
            )
            .build()
    }
}
