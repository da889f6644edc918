/*
 * Rewrites each outgoing request onto the base URL that ApiBaseUrlManager resolves, and after a
 * failed response or an IOException it asks the manager for another base URL and replays the
 * request once. A request already tagged with ApiBaseUrlRetryMarker counts as a replay and never
 * triggers another switch, and endpoints whose replay policy is NEVER are not switched. If the
 * device is not ONLINE once a call finishes, the outcome becomes
 * DeviceNetworkUnavailableException. runBlocking holds the OkHttp thread while the manager's
 * suspend calls run.
 */
package com.elteto.core.network

import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class ApiBaseUrlInterceptor(
    private val apiBaseUrlManager: ApiBaseUrlManager,
    private val networkStateProvider: () -> DeviceNetworkState = { DeviceNetworkState.ONLINE },
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Treating tagged requests as replays caps fallback at one extra attempt per call.
        val isRetry = request.tag(ApiBaseUrlRetryMarker::class.java) != null
        val canFallback = request.endpointContract().replayPolicy != EndpointReplayPolicy.NEVER
        val currentBaseUrl = runBlocking {
            apiBaseUrlManager.resolveBaseUrl(networkStateProvider)
        }
        val rewrittenRequest = request.rewriteApiBaseUrl(currentBaseUrl)
        var retried = false

        return try {
            val response = chain.proceed(rewrittenRequest)
            // The state is read after the call so that an offline device reports
            // DeviceNetworkUnavailableException instead of a server result; the response is closed
            // first so its connection is released.
            val networkState = networkStateProvider()
            if (networkState != DeviceNetworkState.ONLINE) {
                response.close()
                throw DeviceNetworkUnavailableException(networkState)
            }
            if (
                canFallback &&
                !isRetry &&
                response.shouldRetryWithNextApiBaseUrl()
            ) {
                val nextBaseUrl = runBlocking {
                    apiBaseUrlManager.switchAfterFailure(
                        failedBaseUrl = currentBaseUrl,
                        networkState = networkStateProvider,
                        reason = "http_5xx",
                    )
                }
                // A null URL or the same URL returns the first response unclosed; only a different
                // URL closes it and replays.
                if (nextBaseUrl != null && nextBaseUrl != currentBaseUrl) {
                    response.close()
                    // If the replay below throws, the catch block sees this flag and does not
                    // switch a second time.
                    retried = true
                    chain.proceed(request.buildApiBaseUrlRetry(nextBaseUrl))
                } else {
                    response
                }
            } else {
                response
            }
        } catch (error: IOException) {
            // A session cleanup failure is rethrown as is, with no offline mapping and no
            // fallback.
            if (error is SessionInvalidationCleanupException) {
                throw error
            }
            val networkState = networkStateProvider()
            if (networkState != DeviceNetworkState.ONLINE) {
                throw DeviceNetworkUnavailableException(networkState).apply {
                    initCause(error)
                }
            }
            if (canFallback && !isRetry && !retried) {
                val nextBaseUrl = runBlocking {
                    apiBaseUrlManager.switchAfterFailure(
                        failedBaseUrl = currentBaseUrl,
                        networkState = networkStateProvider,
                        reason = apiSwitchReason(error),
                    )
                }
                // Unlike the response path, any non-null URL is replayed here, even one equal to
                // currentBaseUrl.
                if (nextBaseUrl != null) {
                    chain.proceed(request.buildApiBaseUrlRetry(nextBaseUrl))
                } else {
                    throw error
                }
            } else {
                throw error
            }
        }
    }
}
