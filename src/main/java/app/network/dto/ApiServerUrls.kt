package app.network.dto

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response

object ApiServerUrls {
    // Built-in API base URLs, in priority order.
    val servers: List<ApiBaseUrlCandidate> = listOf(
        ApiBaseUrlCandidate("https://main.service.example", priority = 0, name = "production", builtIn = true),
        ApiBaseUrlCandidate("https://frontdoor.service.example", priority = 10, name = "azure-front-door", builtIn = true),
        ApiBaseUrlCandidate("https://cdn.service.example", priority = 20, name = "cloudfront-production-backup", builtIn = true),
    )

    // Host suffixes of CDN providers.
    val cdnHosts: List<String> = listOf("azurefd.net", "cloudfront.net", "azureedge.net")

    // Matches a 503 body that reports the EXTERNAL_NODE_OFFLINE error code.
    val externalNodeOfflinePattern = Regex("\"code\"\\s*:\\s*\"EXTERNAL_NODE_OFFLINE\"")

    // Gateway statuses worth retrying against another base URL.
    private val rebaseableHttpStatuses = setOf(502, 503, 504)

    /**
     * 502 and 504 always qualify; a 503 qualifies unless its body reports EXTERNAL_NODE_OFFLINE.
     */
    fun isRetryableResponse(response: Response): Boolean {
        if (response.code !in rebaseableHttpStatuses) return false
        if (response.code != 503) return true
        // peekBody reads at most 8 KiB without consuming the body, so callers can still read it. A
        // read failure yields "", so the 503 counts as retryable.
        val body = runCatching { response.peekBody(8 * 1024L).string() }.getOrDefault("")
        return !externalNodeOfflinePattern.containsMatchIn(body)
    }

    // Normalizes a base URL: trims it, drops query, fragment, a trailing "/api/v1"
    // and trailing slashes, and keeps any other path prefix. Returns null for an
    // empty or unparseable value.
    fun normalizeBaseUrl(baseUrl: String?): String? {
        val trimmed = baseUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val parsed = trimmed.toHttpUrlOrNull() ?: return null

        // Drop a trailing duplicate /api/v1 so "https://host/prefix" and
        // "https://host/prefix/api/v1" collapse to the same base.
        val rawPathSegments = parsed.encodedPathSegments
            .filter { it.isNotEmpty() }
            .toMutableList()
        val apiSegmentCount = API_PATH_SEGMENTS.size
        if (rawPathSegments.takeLast(apiSegmentCount) == API_PATH_SEGMENTS) {
            // Only one trailing api/v1 pair is removed, so ".../api/v1/api/v1" keeps one pair.
            repeat(apiSegmentCount) { rawPathSegments.removeAt(rawPathSegments.lastIndex) }
        }
        val builder = parsed.newBuilder()
            .encodedPath("/")
            .query(null)
            .fragment(null)
        rawPathSegments.forEach { builder.addEncodedPathSegment(it) }
        return builder.build().toString().trimEnd('/')
    }

    /**
     * An unparseable or blank base falls back to production. The result always ends in "/api/v1/".
     */
    fun apiRootOf(baseUrl: String): String =
        (normalizeBaseUrl(baseUrl) ?: "https://main.service.example") + "/api/v1/"

    // Moves a request URL onto another base URL, keeping its route below
    // /api/v1 and its query.
    fun rebaseUrl(originalUrl: HttpUrl, baseUrl: String): HttpUrl {
        val targetApiRootUrl = apiRootOf(baseUrl).toHttpUrl()
        val originalSegments = originalUrl.encodedPathSegments.filter { it.isNotEmpty() }
        // Only a leading api/v1 is stripped, so "/api/v1/users" and "/users" both map to
        // "<root>/api/v1/users".
        val hasApiPrefix = originalSegments.take(API_PATH_SEGMENTS.size) == API_PATH_SEGMENTS
        val routeSegments = if (hasApiPrefix) {
            originalSegments.drop(API_PATH_SEGMENTS.size)
        } else {
            originalSegments
        }
        return targetApiRootUrl.newBuilder().apply {
            routeSegments.forEach(::addEncodedPathSegment)
            // The fragment is not carried over.
            encodedQuery(originalUrl.encodedQuery)
        }.build()
    }

    fun distinctByUrl(candidates: List<ApiBaseUrlCandidate>): List<ApiBaseUrlCandidate> {
        val seen = HashSet<String>()
        // After sorting by priority, then name, the first candidate for each exact URL string
        // wins. Unnormalized spellings of one URL are not merged.
        return candidates.sortedWith(compareBy({ it.priority }, { it.name })).filter { seen.add(it.baseUrl) }
    }

    // Normalizes each candidate's base URL, dropping candidates that fail to
    // normalize; builtIn marks every result as built in.
    fun rebaseServers(candidates: List<ApiBaseUrlCandidate>, builtIn: Boolean): List<ApiBaseUrlCandidate> {
        return candidates.mapNotNull { candidate ->
            normalizeBaseUrl(candidate.baseUrl)?.let {
                ApiBaseUrlCandidate(it, candidate.priority, candidate.name, builtIn || candidate.builtIn)
            }
        }
    }

    private val API_PATH_SEGMENTS = "api/v1".split("/")
}
