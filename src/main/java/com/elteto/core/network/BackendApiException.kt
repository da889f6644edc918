/*
 * Turns Retrofit HTTP failures into BackendApiException values holding the status, the raw error
 * body and fields pulled from that body by regular expressions, and derives predicates and a
 * telemetry code from them. toBackendApiException reads the body once and feeds it to every
 * extractor; other throwables pass through unchanged.
 */
package com.elteto.core.network

import java.io.IOException
import retrofit2.HttpException

/**
 * The message is the backend error text when one was found, else the cause's message.
 */
class BackendApiException(
    val statusCode: Int?,
    val error: String?,
    val rawBody: String?,
    cause: Throwable,
    val code: String? = null,
    val retryAfterSeconds: Long? = null,
) : RuntimeException(error ?: cause.message, cause)

fun Throwable.toBackendApiException(): Throwable {
    val http = this as? HttpException ?: return this
    /**
     * string() consumes the body, so it is read once here; a read failure leaves rawBody null.
     */
    val rawBody = runCatching { http.response()?.errorBody()?.string() }.getOrNull()
    /**
     * A retry_after number in the body wins; the Retry-After header is used only as a non-negative
     * whole number of seconds, so its date form gives null.
     */
    return BackendApiException(
        statusCode = http.code(),
        error = rawBody?.extractBackendError(),
        rawBody = rawBody,
        code = rawBody?.extractBackendField("code"),
        retryAfterSeconds = rawBody?.extractRetryAfterSeconds()
            ?: http.response()
                ?.headers()
                ?.get("Retry-After")
                ?.trim()
                ?.toLongOrNull()
                ?.takeIf { it >= 0 },
        cause = this,
    )
}

/**
 * Takes the first unquoted "retry_after" number anywhere in the text, so {"retry_after": 30} gives
 * 30 while "30" in quotes does not match.
 */
private fun String.extractRetryAfterSeconds(): Long? =
    Regex(""""retry_after"\s*:\s*(\d+)""").find(this)
        ?.groupValues
        ?.getOrNull(1)
        ?.toLongOrNull()

private fun String.extractBackendError(): String? =
    extractBackendField("error")

/**
 * Returns the first non-empty quoted value for the key by text search, not JSON parsing; an
 * escaped quote ends the value early.
 */
private fun String.extractBackendField(field: String): String? =
    Regex(""""${Regex.escape(field)}"\s*:\s*"([^"]+)"""").find(this)
        ?.groupValues
        ?.getOrNull(1)

fun BackendApiException.isConnectionOwnershipMismatch(): Boolean {
    // && binds tighter than ||, so the 409 status gates only the text check and an explicit code
    // matches on any status.
    return code.equals(CONNECTION_OWNERSHIP_MISMATCH_CODE, ignoreCase = true) ||
        statusCode == 409 &&
        error.equals("connection ownership mismatch", ignoreCase = true)
}

const val CONNECTION_OWNERSHIP_MISMATCH_CODE = "CONNECTION_OWNERSHIP_MISMATCH"

const val SETTLEMENT_PERSISTENCE_FAILED_CODE = "SETTLEMENT_PERSISTENCE_FAILED"

fun BackendApiException.isSettlementPersistenceFailure(): Boolean {
    return code.equals(SETTLEMENT_PERSISTENCE_FAILED_CODE, ignoreCase = true)
}

/**
 * Reduced reason bucket for telemetry that never carries free text. Prefers the backend's
 * `code` (validated to a conservative token), then the HTTP status, then a coarse
 * transport bucket.
 */
fun Throwable.telemetryErrorCode(): String {
    (this as? BackendApiException)?.code?.trim()?.lowercase()?.let { normalized ->
        if (normalized.matches(Regex("[a-z0-9_]{1,40}"))) return normalized
    }
    (this as? BackendApiException)?.statusCode?.let { return "http_$it" }
    // With no usable code or status, any IOException in the cause chain marks a network failure.
    var cursor: Throwable? = this
    while (cursor != null) {
        if (cursor is IOException) return "net"
        cursor = cursor.cause
    }
    return "other"
}
