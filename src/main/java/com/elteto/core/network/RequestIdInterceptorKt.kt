@file:JvmName("RequestIdInterceptorKt")

package com.elteto.core.network

/**
 * Allows 8 to 64 characters from letters, digits, dot, underscore, colon and hyphen; a
 * 36-character UUID string passes.
 */
private val REQUEST_ID_PATTERN = Regex("""^[A-Za-z0-9._:-]{8,64}$""")

/** A caller-supplied id is reused when it is non-blank, bounded, and safe for a header. */
fun isValidRequestId(value: String): Boolean = REQUEST_ID_PATTERN.matches(value)

// Path-segment shapes that carry per-entity identity (and so must be collapsed to
// a `{id}` placeholder in the route template). Kept conservative: a freeform
// id we cannot recognize is still capped by the length guard below.
private val UUID_SEGMENT = Regex("""^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$""")
private val NUMERIC_SEGMENT = Regex("""^[0-9]+$""")
private val API_VERSION_PREFIX = Regex("""^/api/v[0-9]+""")

/**
 * Builds the query-stripped, id-collapsed route shape stored in the recent ring.
 *
 * The API version prefix (`/api/v1`) is dropped so the path is a bare route
 * shape; each remaining segment that looks like a uuid, a plain number, or is
 * longer than 40 characters is replaced with `{id}`. Anything after a `?` is
 * discarded, so no query string enters the result.
 */
fun apiRouteTemplate(encodedPath: String): String {
    val withoutQuery = encodedPath.substringBefore('?')
    // Example: "/api/v2/users/42/photos?x=1" becomes "/users/{id}/photos".
    val segments = API_VERSION_PREFIX.replaceFirst(withoutQuery, "")
        .split('/')
        .filter { it.isNotEmpty() }
        .map { segment ->
            when {
                UUID_SEGMENT.matches(segment) -> "{id}"
                NUMERIC_SEGMENT.matches(segment) -> "{id}"
                segment.length > 40 -> "{id}"
                else -> segment
            }
        }
    // An empty path, or one holding only the version prefix, yields "/".
    return "/" + segments.joinToString("/")
}

// Header carrying the per-request correlation id.
const val REQUEST_ID_HEADER = "X-Request-ID"
