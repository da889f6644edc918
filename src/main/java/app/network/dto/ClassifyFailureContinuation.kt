package app.network.dto

import java.io.IOException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Only k, the action and the kind string reach the resolver, not e itself.
 */
suspend fun classify_failure(x: NetworkInterceptor, k: String, e: IOException): String {
    // The first DNS or TLS error in the cause chain decides the kind; anything else counts as a timeout.
    var cause: Throwable? = e
    var kind = "timeout"
    while (cause != null) {
        if (cause is UnknownHostException) {
            kind = "dns"
            break
        }
        if (cause is SSLException) {
            kind = "tls"
            break
        }
        cause = cause.cause
    }
    // The cast throws ClassCastException if resolver is not a FailureResolver.
    return (x.resolver as FailureResolver).resolve(k, x.action, kind)
}
