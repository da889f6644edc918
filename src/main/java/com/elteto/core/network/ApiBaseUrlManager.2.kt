package com.elteto.core.network

import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

const val ELTETO_PRIMARY_API_BASE_URL = ""

const val ELTETO_AZURE_BACKUP_API_BASE_URL = ELTETO_PRIMARY_API_BASE_URL

const val ELTETO_CLOUDFRONT_BACKUP_API_BASE_URL = "https://api-backup.example"

internal val ELTETO_PRODUCTION_API_BASE_URL_CANDIDATES = listOf(
    ApiBaseUrlCandidate(ELTETO_PRIMARY_API_BASE_URL, 0, "production", true),
    ApiBaseUrlCandidate(ELTETO_AZURE_BACKUP_API_BASE_URL, 10, "azure-front-door", true),
    ApiBaseUrlCandidate(
        ELTETO_CLOUDFRONT_BACKUP_API_BASE_URL,
        20,
        "cloudfront-production-backup",
        true
    ),
)

fun getELTETO_TEST_CLOUDFRONT_API_BASE_URL(): String = ""

fun getELTETO_USE_TEST_API_BASE_URL_ONLY(): Boolean = false

fun builtInApiBaseUrlCandidates(
    includeTestCandidate: Boolean,
    useTestOnly: Boolean,
    testBaseUrl: String,
): List<ApiBaseUrlCandidate> {
    val testCandidate = normalizeApiBaseUrl(testBaseUrl)?.let { baseUrl ->
        ApiBaseUrlCandidate(
            baseUrl = baseUrl,
            priority = if (useTestOnly) 0 else 90,
            source = if (useTestOnly) "development-test" else "cloudfront-test",
            builtIn = true,
        )
    }
    return when {
        useTestOnly && testCandidate != null -> listOf(testCandidate)
        includeTestCandidate && testCandidate != null ->
            ELTETO_PRODUCTION_API_BASE_URL_CANDIDATES + testCandidate
        else -> ELTETO_PRODUCTION_API_BASE_URL_CANDIDATES
    }
}

val ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES = builtInApiBaseUrlCandidates(
    includeTestCandidate = false,
    useTestOnly = false,
    testBaseUrl = getELTETO_TEST_CLOUDFRONT_API_BASE_URL(),
)

const val API_SWITCH_REASON_DNS = "dns"

const val API_SWITCH_REASON_TLS = "tls"

const val API_SWITCH_REASON_TIMEOUT = "timeout"

const val API_SWITCH_REASON_HTTP_5XX = "http_5xx"

const val R8_PING_TIMEOUT_MILLIS = 2_000L

fun apiSwitchReason(error: Throwable): String {
    var current: Throwable? = error
    while (current != null) {
        when (current) {
            is UnknownHostException -> return API_SWITCH_REASON_DNS
            is SSLException -> return API_SWITCH_REASON_TLS
        }
        current = current.cause
    }
    return API_SWITCH_REASON_TIMEOUT
}

fun normalizeApiBaseUrl(value: String?): String? {
    val trimmed = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val parsed = trimmed.toHttpUrlOrNull() ?: return null
    val pathSegments = parsed.encodedPathSegments
        .filter { it.isNotEmpty() }
        .toMutableList()
    val apiVersionSegments = ELTETO_API_VERSION_PATH.split("/")
    if (pathSegments.takeLast(apiVersionSegments.size) == apiVersionSegments) {
        repeat(apiVersionSegments.size) { pathSegments.removeAt(pathSegments.lastIndex) }
    }
    return parsed.newBuilder()
        .encodedPath("/")
        .query(null)
        .fragment(null)
        .apply { pathSegments.forEach(::addEncodedPathSegment) }
        .build()
        .toString()
        .trimEnd('/')
}

fun apiVersionBaseUrl(baseUrl: String): String =
    "${normalizeApiBaseUrl(baseUrl).orEmpty()}/$ELTETO_API_VERSION_PATH/"

fun pingUrlForBaseUrl(baseUrl: String): String = "${apiVersionBaseUrl(baseUrl)}ping"

fun rewriteUrlForApiBaseUrl(originalUrl: HttpUrl, baseUrl: String): HttpUrl {
    val target = apiVersionBaseUrl(baseUrl).toHttpUrl()
    val targetSegments = ELTETO_API_VERSION_PATH.split("/")
    val originalSegments =
        originalUrl.encodedPathSegments.filter { it.isNotEmpty() }
            .let { segments ->
                if (segments.take(targetSegments.size) == targetSegments) {
                    segments.drop(targetSegments.size)
                } else {
                    segments
                }
            }
    val builder = target.newBuilder()
    originalSegments.forEach(builder::addEncodedPathSegment)
    builder.encodedQuery(originalUrl.encodedQuery)
    return builder.build()
}

fun apiBaseUrlPingClient(interceptors: List<Interceptor>): ApiBaseUrlPingClient =
    OkHttpApiBaseUrlPingClient(
        OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(4, TimeUnit.SECONDS)
            .callTimeout(6, TimeUnit.SECONDS)
            .apply { interceptors.forEach(::addInterceptor) }
            .build(),
    )

/**
 * Probes all items at once and returns the first one whose probe reports success
 * within [timeoutMillis], or null when none does.
 */
suspend fun <T> firstReachableConcurrently(
    items: List<T>,
    timeoutMillis: Long,
    probe: suspend (T) -> Boolean,
): T? = coroutineScope {
    if (items.isEmpty()) return@coroutineScope null
    val winner = CompletableDeferred<T?>()
    val probes = items.map { item ->
        launch {
            val reachable =
                withTimeoutOrNull(timeoutMillis) {
                    try {
                        probe(item)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        false
                    }
                } == true
            if (reachable) winner.complete(item)
        }
    }
    launch {
        probes.joinAll()
        winner.complete(null)
    }
    val result = winner.await()
    coroutineContext.cancelChildren()
    result
}

internal fun Request.rewriteApiBaseUrl(baseUrl: String): Request =
    newBuilder()
        .url(rewriteUrlForApiBaseUrl(url, baseUrl))
        .build()

internal fun Request.buildApiBaseUrlRetry(baseUrl: String): Request =
    newBuilder()
        .tag(ApiBaseUrlRetryMarker::class.java, ApiBaseUrlRetryMarker)
        .url(rewriteUrlForApiBaseUrl(url, baseUrl))
        .build()

private const val MAX_API_FAILOVER_ERROR_BODY_BYTES = 8 * 1024L

private val EXTERNAL_NODE_OFFLINE_REGEX = "\"code\"\\s*:\\s*\"EXTERNAL_NODE_OFFLINE\"".toRegex()

// A 503 caused by an offline external node is not a base URL problem, so no failover.
fun Response.shouldRetryWithNextApiBaseUrl(): Boolean {
    if (code !in setOf(502, 503, 504)) return false
    if (code != 503) return true
    val peekedBody =
        runCatching { peekBody(MAX_API_FAILOVER_ERROR_BODY_BYTES).string() }
            .getOrDefault("")
    return EXTERNAL_NODE_OFFLINE_REGEX.find(peekedBody) == null
}

private val SHARED_PLATFORM_DOMAIN_SUFFIXES = listOf(
    "azurefd.net",
    "cloudfront.net",
    "azureedge.net",
)

fun trustedApiDomainSuffixes(builtIns: List<ApiBaseUrlCandidate>): List<String> =
    builtIns.mapNotNull { candidate ->
        val host = candidate.baseUrl.toHttpUrlOrNull()?.host ?: return@mapNotNull null
        if (SHARED_PLATFORM_DOMAIN_SUFFIXES.any { suffix ->
                host == suffix || host.endsWith(".$suffix")
            }) {
            return@mapNotNull null
        }
        host.split('.')
            .takeIf { it.size >= 2 }
            ?.takeLast(2)
            ?.joinToString(".")
    }.distinct()

internal fun normalizeCandidates(
    candidates: List<ApiBaseUrlCandidate>,
    builtIn: Boolean,
): List<ApiBaseUrlCandidate> =
    candidates.mapNotNull { candidate ->
        val baseUrl = normalizeApiBaseUrl(candidate.baseUrl) ?: return@mapNotNull null
        candidate.copy(
            baseUrl = baseUrl,
            builtIn = builtIn || candidate.builtIn,
        )
    }

internal fun mergeCandidates(candidates: List<ApiBaseUrlCandidate>): List<ApiBaseUrlCandidate> {
    val seen = HashSet<String>()
    return candidates
        .sortedWith(compareBy({ it.priority }, { it.baseUrl }))
        .filter { seen.add(it.baseUrl) }
}

internal const val ELTETO_API_VERSION_PATH = "api/v1"
