/*
 * Provides helpers around network calls: comparing and hashing session snapshots into cache keys,
 * wrapping HTTP failures as ApiErrorException with message, code and retry delay, and reducing
 * errors to short codes. toRetryableError stores the body's "code" field as requestId, which
 * errorCode and isOwnershipMismatch then read.
 */
package app.network.dto

import app.model.DirectCheckoutSession
import http.HttpFailure
import java.io.IOException
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.regex.Pattern

object ErrorUtils {
    // Two snapshots are the same identity when type and generation match and either the
    // authority ids match (non-null) or, without an authority id, the tokens match.
    fun RequestSessionSnapshot.isSameIdentity(other: RequestSessionSnapshot): Boolean =
        this.type == other.type &&

            this.authGeneration == other.authGeneration &&

            this.authorityId == other.authorityId &&

            (this.authorityId != null || this.token == other.token)

    // SHA-256 hex of the session identity; only guest sessions bind the token into the key.
    fun buildCacheKey(snapshot: RequestSessionSnapshot): String? {
        // Logged-out sessions, and any session without a token or authority id, get no key, so
        // callers must handle null.
        if (snapshot.type == SessionStatus.LOGGED_OUT) return null
        val token = snapshot.token
        if (token.isNullOrBlank()) return null
        val authorityId = snapshot.authorityId
        if (authorityId.isNullOrBlank()) return null
        // For non-guest sessions the token is left out, so a new token alone keeps the key, while
        // a new authGeneration changes it.
        val binding = if (snapshot.type == SessionStatus.GUEST) token else ""
        val raw = "${snapshot.type}:$authorityId:${snapshot.authGeneration}:$binding"
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character key.
        val hex = digest.fold(StringBuilder(digest.size * 2)) { acc, b ->
            acc.append("%02x".format(b)); acc
        }.toString()
        return hex
    }

    /**
     * Returns the most specific short code it can: the normalized request id, then "http_" plus
     * the status, then "net" if any cause in the chain is an IOException, else "other". For
     * example, " Rate_Limited" gives "rate_limited", but "rate-limited" fails the pattern, so a
     * 429 status gives "http_429".
     */
    fun errorCode(e: Throwable): String {
        val api = e as? ApiErrorException
        val requestId =
            api?.requestId?.trim()?.lowercase()?.takeIf { it.matches(Regex("[a-z0-9_]{1,40}")) }
        if (requestId != null) return requestId
        api?.statusCode?.let { return "http_$it" }
        var current: Throwable? = e
        while (current != null) {
            if (current is IOException) return "net"
            current = current.cause
        }
        return "other"
    }

    // Reads the string value of a top-level JSON field without parsing the whole body.
    fun extractJsonString(body: String, field: String): String? {
        // Matches the first occurrence anywhere in the body, and the value ends at the next double
        // quote, so escaped quotes cut it short and an empty value gives no match.
        val pattern = "\"${Pattern.quote(field)}\"\\s*:\\s*\"([^\"]+)\""
        return Regex(pattern).find(body)?.groupValues?.getOrNull(1)
    }

    fun Throwable.toRetryableError(): Throwable {
        val httpException = this as? HttpFailure ?: return this
        val status = httpException.statusCode
        // Reads the body once; if the read fails, body, message, code and the body retry delay are
        // all null.
        val errorBody = runCatching {
            httpException.response?.errorBody?.readText()
        }.getOrNull()
        val jsonMessage = errorBody?.let { body -> extractJsonString(body, "error") }
        val errorCode = errorBody?.let { body -> extractJsonString(body, "code") }
        // A retry_after number in the body takes priority, and the Retry-After header counts only
        // in its whole-seconds form, so an HTTP-date value gives null.
        val retryAfterSeconds = errorBody
            ?.let { body ->
                Regex("\"retry_after\"\\s*:\\s*(\\d+)")
                    .find(body)
                    ?.groupValues
                    ?.getOrNull(1)
                    ?.toLongOrNull()
            }
            ?: httpException.response?.rawResponse?.headers?.get("Retry-After")
                ?.trim()
                ?.toLongOrNull()
                ?.takeIf { it >= 0L }

        return ApiErrorException(
            statusCode = status,
            message = jsonMessage,
            body = errorBody,
            cause = this,
            requestId = errorCode,
            retryAfterSeconds = retryAfterSeconds,
        )
    }

    /**
     * Trims every field, turns null into an empty string and lowercases status, so " OPEN" becomes
     * "open".
     */
    fun DirectCheckoutSessionResponseDto.toProfile(): DirectCheckoutSession =
        DirectCheckoutSession(
            url = url?.trim().orEmpty(),
            sessionId = sessionId?.trim().orEmpty(),
            status = status?.trim()?.lowercase().orEmpty(),
        )

    /**
     * True when the code matches the mismatch code in any case, or on a 409 whose message equals
     * the phrase, ignoring case.
     */
    fun isOwnershipMismatch(e: ApiErrorException): Boolean =
        e.requestId.equals("CONNECTION_OWNERSHIP_MISMATCH", ignoreCase = true) ||

            (e.statusCode == HttpURLConnection.HTTP_CONFLICT &&

                e.message.equals("connection ownership mismatch", ignoreCase = true))

    // Any failure of the provider counts as true.
    fun invokeBooleanSafely(): Boolean =
        runCatching { booleanProvider() }.getOrElse { true }

    @Volatile
    var cachedTag: String? = null

    /**
     * Can be replaced from any thread, and the default returns true, so invokeBooleanSafely
     * returns true until it is set.
     */
    @Volatile
    var booleanProvider: () -> Boolean = { true }
}
