/*
 * Turns OkHttp's callback-based enqueue into a suspend check. The default client limits the whole
 * call to API_PING_TIMEOUT_MILLIS.
 */
package com.elteto.core.network

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * One GET of the base URL's ping endpoint; true only on HTTP 200.
 */
class OkHttpApiBaseUrlPingClient(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(API_PING_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
        .build(),
) : ApiBaseUrlPingClient {
    override suspend fun isReachable(baseUrl: String): Boolean {
        val call = client.newCall(Request.Builder().url(pingUrlForBaseUrl(baseUrl)).build())
        // If the coroutine is cancelled, the call is cancelled too, and any later resume of that
        // continuation is ignored.
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(
                object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // use closes the response. Any other status, such as 204 or 503, gives
                        // false.
                        response.use { continuation.resume(it.code == 200) }
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        // Network errors and timeouts give false instead of throwing.
                        continuation.resume(false)
                    }
                },
            )
        }
    }
}
