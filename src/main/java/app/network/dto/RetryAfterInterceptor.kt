/*
 * Defines two OkHttp interceptors: one forwards requests unchanged, and the other rewrites a 503
 * response's Retry-After value of 0 to 1.
 */
package app.network.dto

import okhttp3.Interceptor
import okhttp3.Response

class PassThroughInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

class RetryAfterInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.proceed(chain.request())
        // Only the exact string 0 matches, so other values or a missing header leave the response
        // untouched.
        if (original.code == 503 && original.header("Retry-After") == "0") {
            // Replace "Retry-After: 0" on 503 responses with "1".
            return original.newBuilder()
                .header("Retry-After", "1")
                .build()
        }
        return original
    }
}
