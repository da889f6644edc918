/*
 * Sends a request to the API root of baseUrl with "ping" appended, using the given client, and
 * suspends until the call's callback resumes the continuation. If the coroutine is cancelled, the
 * call is handed to CancelCallLambda.
 */
package app.network.dto

import app.session2.CancelCallLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class PingLambda(
    private val baseUrl: String,
    private val client: io.sentry.L0_2,
) {
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        val request: t.P_2 = C.e_2(20).apply {
            U(ApiServerUrls.apiRootOf(baseUrl) + "ping")
            A()
        }.s()
        val call = r7.h_2(client.v as n7.u_2, request)
        return suspendCancellableCoroutine<Any?> { continuation ->
            continuation.invokeOnCancellation(CancelCallLambda(call, 1))
            call.d(D7.w_2(continuation))
        }
    }
}
