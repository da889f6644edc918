/*
 * Rebuilds a URL from the base's scheme, host and port plus the original's raw path and query.
 * User info and fragment are dropped.
 */
package app.main

import java.net.URI

internal fun replaceUrlBase(url: String, apiBaseUrl: String): String {
    val base = URI(apiBaseUrl)
    val original = URI(url)
    return URI(
        base.scheme,
        null,
        base.host,
        base.port,
        null,
        null,
        null,
    ).toString() + (original.rawPath ?: "") + (original.rawQuery?.let { "?$it" } ?: "")
}
