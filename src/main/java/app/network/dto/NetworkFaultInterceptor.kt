/*
 * OkHttp interceptor that simulates client and server conditions. The integer fetchMissedState
 * fixes its behaviour, and predicate, a no-argument function called on each request, toggles it.
 * Each mode casts the predicate's result to the type it needs: Boolean for capability tagging, the
 * traffic-state hang and synthetic auth errors, NetworkState for the online gate, and Number for
 * the clock reading. Mode 2 writes a measured offset into SslClockSkewDetector.clockOffsetMillis,
 * a property outside this class. A predicate returning the wrong type makes the cast throw
 * ClassCastException inside intercept.
 */
package app.network.dto

import java.io.IOException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class NetworkFaultInterceptor(
    @JvmField val predicate: Function0<*>,
    @JvmField val fetchMissedState: Int,
) : Interceptor {
    /**
     * The no-argument form uses mode 2 with CurrentTimeMillisReference.instance, whose result that
     * mode treats as the local time in milliseconds.
     */
    constructor() : this(CurrentTimeMillisReference.instance, 2)

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request()
        return when (this.fetchMissedState) {
            0 -> {
                val add = predicate.invoke() as Boolean
                if (!add) {
                    chain.proceed(newRequest)
                } else {
                    // A missing or blank header becomes "", which leads to the bare token below
                    // instead of a leading comma.
                    val string = newRequest.header("X-Client-Capabilities")?.trim() ?: ""
                    val parts: List<String> = string.split(',')
                    if (!parts.isEmpty()) {
                        val it = parts.iterator()
                        while (true) {
                            if (!it.hasNext()) {
                                break
                            }
                            // Tokens are trimmed before comparing, so "a, dedicated_nodes_v1"
                            // already counts and the request passes unchanged.
                            if (it.next().trim() == "dedicated_nodes_v1") {
                                return chain.proceed(newRequest)
                            }
                        }
                    }
                    val newCaps =
                        if (string.length != 0) string + ", dedicated_nodes_v1" else "dedicated_nodes_v1"
                    val b = newRequest.newBuilder()
                    b.header("X-Client-Capabilities", newCaps)
                    chain.proceed(b.build())
                }
            }

            1 -> {
                val state = predicate.invoke() as NetworkState
                if (state != NetworkState.ONLINE) {
                    // Any state other than ONLINE stops the request before it reaches the network.
                    throw NetworkStateException(state)
                }
                chain.proceed(newRequest)
            }

            2 -> {
                val response = chain.proceed(newRequest)
                val dateHeader = response.header("Date")
                // This is read after the response arrives, so the offset compares the server's
                // Date with the local time at receipt.
                val localNow = (predicate.invoke() as Number).toLong()
                val ageHeader = response.header("Age")
                if (dateHeader != null) {
                    val ts = dateHeader.trim().takeIf { it.length > 0 }
                    if (ts != null) {
                        val headerEpochMs = runCatching {
                            ZonedDateTime.parse(
                                ts,
                                DateTimeFormatter.RFC_1123_DATE_TIME
                            ).toInstant().toEpochMilli()
                        }.getOrNull()
                        if (headerEpochMs != null) {
                            // Age is in seconds, and a missing, non-numeric or non-positive value
                            // counts as 0. Example: Date 10:00:00, Age 5 and a local clock of
                            // 10:00:02 give 5000 + (-2000) = an offset of 3000 ms.
                            val age = ageHeader?.trim()?.toLongOrNull()?.takeIf { it > 0L } ?: 0L
                            // Server clock offset, with the response's cache age added back
                            SslClockSkewDetector.clockOffsetMillis = age * 1000L + headerEpochMs - localNow
                        }
                    }
                }
                response
            }

            3 -> {
                if (newRequest.url.encodedPath.endsWith("/client/traffic-state") &&
                    (predicate.invoke() as Boolean)
                ) {
                    // 30_000_000_000 ns is 30 seconds, and cancellation is checked every 50 ms.
                    // Cancelling ends the wait early, but either way the request fails with
                    // IOException and never reaches the server.
                    val hangUntilMs = System.nanoTime() + 30_000_000_000L
                    while (!chain.call().isCanceled() && System.nanoTime() < hangUntilMs) {
                        Thread.sleep(50L)
                    }
                    throw IOException("ctrl_fault traffic_state hang")
                }
                return chain.proceed(newRequest)
            }

            4 -> {
                // Only requests carrying an Authorization header while predicate is true get a
                // local response; they are never sent.
                if (newRequest.header("Authorization") != null && (predicate.invoke() as Boolean)) {
                    val renewPath = newRequest.url.encodedPath.endsWith("/client/session/renew")
                    // The renew endpoint answers 403 with a session_renew_not_allowed body, and
                    // every other path gets 401 with an invalid token body.
                    if (renewPath) {
                        val builder = Response.Builder()
                        builder.request(newRequest)
                        builder.protocol(Protocol.HTTP_1_1)
                        builder.code(403)
                        builder.message("Forbidden")
                        builder.header("X-Test-Fault", "session_renew_not_allowed")
                        builder.body(
                            "{\"error\":\"session_renew_not_allowed\",\"reason\":\"token_invalid\"}"
                                .toResponseBody("application/json".toMediaType())
                        )
                        return builder.build()
                    }
                    val builder = Response.Builder()
                    builder.request(newRequest)
                    builder.protocol(Protocol.HTTP_1_1)
                    builder.code(401)
                    builder.message("Unauthorized")
                    builder.header("X-Test-Fault", "session_unauthorized")
                    builder.body(
                        "{\"error\":\"invalid or expired token\"}"
                            .toResponseBody("application/json".toMediaType())
                    )
                    return builder.build()
                }
                return chain.proceed(newRequest)
            }

            else -> {
                // Any mode other than 0 to 4 lands here and works like mode 0, but with the
                // wireguard_v1 token.
                if (!(predicate.invoke() as Boolean)) {
                    chain.proceed(newRequest)
                } else {
                    val string = newRequest.header("X-Client-Capabilities")?.trim() ?: ""
                    val parts: List<String> = string.split(',')
                    if (!parts.isEmpty()) {
                        val it = parts.iterator()
                        while (true) {
                            if (!it.hasNext()) {
                                break
                            }
                            if (it.next().trim() == "wireguard_v1") {
                                return chain.proceed(newRequest)
                            }
                        }
                    }
                    val newCaps = if (string.length != 0) string + ", wireguard_v1" else "wireguard_v1"
                    val b = newRequest.newBuilder()
                    b.header("X-Client-Capabilities", newCaps)
                    chain.proceed(b.build())
                }
            }
        }
    }
}
