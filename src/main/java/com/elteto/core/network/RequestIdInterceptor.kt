package com.elteto.core.network

import java.io.IOException
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stamps every outgoing API call with an `X-Request-ID` header.
 *
 * Resolution order for the id:
 *  1. a caller-supplied `X-Request-ID` that passes [isValidRequestId] is reused;
 *  2. a supplied but malformed id is rejected and replaced with a fresh UUID;
 *  3. otherwise a fresh lowercase UUID v4 string.
 *
 * Each exchange is also recorded into [RecentApiRequests]. The record carries
 * only the request id, a query-stripped route shape, the status code, and a
 * timestamp.
 */
class RequestIdInterceptor(
    private val newRequestId: () -> String = { UUID.randomUUID().toString() },
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // A supplied header that fails the pattern is dropped, not forwarded, so only a bounded,
        // header-safe id ever leaves the client.
        val requestId = original.header(REQUEST_ID_HEADER)?.takeIf { isValidRequestId(it) }
            ?: newRequestId()

        // `header` replaces any existing X-Request-ID value, so exactly one id goes out.
        val request = original.newBuilder()
            .header(REQUEST_ID_HEADER, requestId)
            .build()
        // Classify off the encoded path so numeric ids and uuids collapse into
        // stable route shapes; the query string is dropped before this is stored.
        val routeTemplate = apiRouteTemplate(request.url.encodedPath)

        return try {
            // Only IOException is caught; any other exception from proceed propagates and leaves
            // no record.
            val response = chain.proceed(request)
            // The timestamp is read after proceed returns, so it marks when the response arrived,
            // not when the request started.
            RecentApiRequests.record(
                RecentApiRequest(
                    rid = requestId,
                    route = routeTemplate,
                    status = response.code,
                    epochMillis = nowMillis(),
                ),
            )
            response
        } catch (error: IOException) {
            // Transport failed before any response: record it with status 0 so the
            // ring shows a dropped exchange, then propagate the same error.
            RecentApiRequests.record(
                RecentApiRequest(
                    rid = requestId,
                    route = routeTemplate,
                    status = 0,
                    epochMillis = nowMillis(),
                ),
            )
            throw error
        }
    }
}
