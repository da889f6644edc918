package com.elteto.app

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class AnalyticsHostInterceptor(
    private val currentApiBaseUrl: () -> String,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val apiOrigin = TelemetryPolicy.origin(currentApiBaseUrl()).toHttpUrlOrNull()
        // Anything outside /api/r/a/, or any base URL that does not parse, gets a local 404 and
        // never reaches the network.
        if (apiOrigin == null || !request.url.encodedPath.startsWith("/api/r/a/")) {
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(404)
                .message("blocked")
                .body("".toResponseBody(null))
                .build()
        }
        // Only scheme, host and port are replaced; path and query stay as requested.
        val routed = request.url.newBuilder()
            .scheme(apiOrigin.scheme)
            .host(apiOrigin.host)
            .port(apiOrigin.port)
            .build()
        return chain.proceed(request.newBuilder().url(routed).build())
    }
}
