/*
 * Produces single-line diagnostic log text for network failures. networkFailureDiagnostic turns a
 * failure into a redacted description plus category, network, API host and elapsed time.
 * diagnosticApiPingClient wraps a ping client so that each reachability probe records its host,
 * result and duration through the supplied callback.
 */
package com.elteto.app

import com.elteto.core.network.ApiBaseUrlPingClient
import com.elteto.core.network.BackendApiException
import java.net.URI

/** Category, network, host, status code и elapsed time; текст ошибки без URL, token или private data. */
internal fun networkFailureDiagnostic(
    code: String,
    failure: Throwable,
    network: String,
    host: String?,
    elapsedMs: Long,
): String = buildString {
    val failureDescription = if (
        failure is BackendApiException
    ) {
        "${failure::class.java.simpleName} status=${failure.statusCode}"
    } else if (
        failure::class.java.simpleName.contains(
            "Decoding",
            ignoreCase = true,
        ) ||
        failure.message.orEmpty().contains(
            "JSON input",
            ignoreCase = true,
        )
    ) {
        "${failure::class.java.simpleName}: response decoding failed"
    } else {
        "${failure::class.java.simpleName}: ${failure.message.orEmpty()}"
            .replace(
                Regex(
                    """(?i)[\"']?(?:access_?token|refresh_?token|token|password|secret|cookie|api[_-]?key|otp|jwt|session[_-]?id|user[_-]?id)[\"']?\s*[:=]\s*(?:\"[^\"\r\n]*\"|'[^'\r\n]*'|[^\s,}]+)""",
                ),
                "<redacted>",
            )
            .replace(Regex("https?://[^\\s]+"), "<url>")
            .replace(
                Regex("(?i)(bearer\\s+)[^\\s,}]+"),
                "$1<redacted>",
            )
            .replace(
                Regex(
                    "(?i)((?:access_?token|refresh_?token|token|password|secret|cookie|api[_-]?key|otp)\\s*[:=]\\s*)[^\\s,}]+",
                ),
                "$1<redacted>",
            )
            .replace(Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"), "<email>")
            .replace(Regex("[A-Za-z0-9_-]{32,}(?:\\.[A-Za-z0-9_-]+)*"), "<redacted>")
            .replace(Regex("\\b[0-9]{6,}\\b"), "<redacted>")
            .replace('\n', ' ')
            .replace('\r', ' ')
            .take(512)
    }
    append("network category=")
    append(code)
    append(" original=")
    append(failureDescription)
    append(" network=")
    append(network)
    append(" api=")
    // A null host is logged as "unknown" so the field is never empty.
    append(host ?: "unknown")
    append(" elapsed_ms=")
    // A negative duration, for example after the clock moves back, is logged as 0.
    append(elapsedMs.coerceAtLeast(0L))
}

internal fun diagnosticApiPingClient(
    delegate: ApiBaseUrlPingClient,
    record: (String) -> Unit,
    nowMillis: () -> Long = System::currentTimeMillis,
): ApiBaseUrlPingClient = object : ApiBaseUrlPingClient {
    // The record call runs whether the delegate returns or throws. On a throw, reachable stays
    // false for the log line, and the same throwable is rethrown afterwards, so callers see the
    // delegate's own result or exception.
    override suspend fun isReachable(url: String): Boolean {
        val started = nowMillis()
        var reachable = false
        var error: Throwable? = null
        try {
            reachable = delegate.isReachable(url)
        } catch (throwable: Throwable) {
            error = throwable
        }
        // An unparsable URL, or one without a host, is logged as "unknown" instead of failing the
        // probe.
        val apiHost = runCatching { URI(url).host }.getOrNull() ?: "unknown"
        record(
            "network api_probe host=$apiHost reachable=$reachable elapsed_ms=${
                (nowMillis() - started).coerceAtLeast(0L)
            }",
        )
        // Rethrows only after the log line is written, so failed probes are recorded too.
        error?.let { throw it }
        return reachable
    }
}
