/*
 * Optionally logs each HTTP call's method, URL, status and elapsed time. For successful connect,
 * boost-state and config calls, it also passes a size-capped copy of the response body to a
 * diagnostics helper. When disabled, requests pass straight through, and failures are logged and
 * rethrown unchanged.
 */
package com.elteto.core.network

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

class NetworkDebugInterceptor(private val enabled: Boolean) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!enabled) return chain.proceed(request)

        val startedAt = System.nanoTime()
        Log.d(TAG, "--> ${request.method} ${request.url}")
        try {
            val response = chain.proceed(request)
            val elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAt)
            Log.d(TAG, "<-- ${response.code} ${request.method} ${request.url} (${elapsed}ms)")
            // Only a POST to the connect path, or a GET to boost state or config, with a 2xx
            // status gets body diagnostics.
            if (
                response.isSuccessful &&
                (
                    (request.method == "POST" && request.url.encodedPath == "/api/v1/client/connect") ||
                    (
                        request.method == "GET" &&
                        request.url.encodedPath in setOf(
                            "/api/v1/client/boost/state",
                            "/api/v1/client/config"
                        )
                    )
                )
            ) {
                // Any error while reading the argument, peeking or parsing is swallowed, so
                // diagnostics never change the response returned.
                runCatching {
                    // The node id comes from the Retrofit call's arguments and is null unless
                    // exactly one ConnectRequest was passed.
                    val nodeId = request.tag(Invocation::class.java)
                        ?.arguments()
                        ?.filterIsInstance<ConnectRequest>()
                        ?.singleOrNull()
                        ?.nodeId
                    // Peek one byte past the limit so oversized bodies are skipped.
                    val body = response.peekBody(16_385L)
                    // peekBody leaves the real body unread for the caller, and bodies above the
                    // limit skip diagnostics.
                    if (body.contentLength() <= MAX_NETWORK_DIAGNOSTIC_BODY_BYTES) {
                        networkScalarDiagnostics(
                            debugEnabled = enabled,
                            encodedPath = request.url.encodedPath,
                            rawBody = body.string(),
                            expectedNodeId = nodeId
                        )?.let { message ->
                            Log.d(TAG, message)
                        }
                    }
                }
            }
            return response
        } catch (error: Throwable) {
            val elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startedAt)
            // Rethrowing after logging keeps the original failure visible to callers.
            Log.e(TAG, "<-- HTTP FAILED ${request.method} ${request.url} (${elapsed}ms)", error)
            throw error
        }
    }

}

private const val TAG = "EltetoNetwork"
