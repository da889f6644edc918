package app.model

import java.net.URI

/**
 * Download URL policy.
 */
internal object DownloadUrls {
    /**
     * Accepts exactly 64 lowercase hex characters, so uppercase digests are rejected.
     */
    val sha256Pattern = Regex("^[0-9a-f]{64}$")

    /** Accepts only https URLs on the download host, without port or user info, and with a non-root path. */
    fun isValidDownloadUrl(value: String?): Boolean {
        if (value.isNullOrBlank()) return false
        val u = try { URI(value.trim()) } catch (e: Throwable) { return false }
        // Scheme matching is case-sensitive but host matching is not. A URI without a host fails
        // the check.
        return u.scheme.equals("https", ignoreCase = false) &&
            u.host.equals("s3.downloads.example", ignoreCase = true) &&
            u.port == -1 &&
            u.rawUserInfo == null &&
            !u.rawPath.isNullOrBlank() &&
            u.rawPath != "/"
    }
}
