/*
 * Carries a checkout session's URL, id and status, and checks whether the session can be opened.
 */
package app.model

import java.net.URI

data class DirectCheckoutSession(
    val url: String,
    val sessionId: String,
    val status: String,
) {
    fun isValidUrl(): Boolean {
        return runCatching {
            val uri = URI(url.trim())
            uri.scheme.equals("https", ignoreCase = true) &&
                !uri.host.isNullOrBlank() &&
                sessionId.isNotBlank()
        }.getOrDefault(false)
    }
}
