/*
 * Picks which API host the app talks to and rewrites request URLs onto that host.
 * ApiBaseUrlManager orders candidates (last working host first, then built-in and validated remote
 * hosts by priority), pings them through ApiBaseUrlPingClient, and keeps the winner in memory and
 * in the optional state store. Callers resolve a host once, then on errors use apiSwitchReason and
 * shouldRetryWithNextApiBaseUrl to decide on switchAfterFailure, and point requests at the new
 * host with the Request extensions. Probing and switching run under one mutex, while the current
 * URL is read without it.
 */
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
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Built-in candidates are normalized and marked built-in at construction, and the trusted domain
 * suffixes are derived from them once, so remote lists are checked against the build's own hosts.
 */
class ApiBaseUrlManager(
    private val stateStore: ApiBaseUrlStateStore? = null,
    private val pingClient: ApiBaseUrlPingClient = OkHttpApiBaseUrlPingClient(),
    builtInCandidates: List<ApiBaseUrlCandidate> = ELTETO_PRODUCTION_API_BASE_URL_CANDIDATES,
    private val isolateToBuiltInCandidates: Boolean = false,
) {
    /**
     * Serializes probing, switching and persisting so that two callers never ping and store hosts
     * at the same time.
     */
    private val lock = Mutex()

    private val builtInCandidates = normalizeCandidates(builtInCandidates, trustBuiltIn = true)
    private val trustedDomainSuffixes = trustedApiDomainSuffixes(this.builtInCandidates)

    @Volatile
    private var currentBaseUrl: String? = null

    @Volatile
    private var remoteCandidates: List<ApiBaseUrlCandidate>? = null

    @Volatile
    var switchListener: ((ApiBaseUrlSwitch) -> Unit)? = null

    suspend fun resolveBaseUrl(
        networkState: () -> DeviceNetworkState = { DeviceNetworkState.ONLINE },
    ): String {
        requireOnline(networkState)

        // Fast path: once a host is chosen, later calls return it without taking the lock or
        // pinging.
        currentBaseUrl?.let { return it }

        return lock.withLock {
            // Checked again inside the lock so that callers waiting behind a successful probe
            // reuse its result instead of probing again.
            currentBaseUrl?.let { return it }

            val ordered = orderedCandidates(includeLastWorking = true)
            val reachable = findFirstReachableCandidate(ordered, networkState)

            if (reachable != null) {
                setCurrentBaseUrl(reachable.baseUrl, persist = true)
                reachable.baseUrl
            } else {
                // Nothing answered: fall back to the first built-in host without remembering it.
                builtInCandidates.firstOrNull()?.baseUrl ?: "https://api.backend.example"
            }
        }
    }

    suspend fun switchAfterFailure(
        failedBaseUrl: String?,
        networkState: () -> DeviceNetworkState = { DeviceNetworkState.ONLINE },
        reason: String = "timeout",
    ): String? {
        requireOnline(networkState)
        val normalizedFailed = normalizeApiBaseUrl(failedBaseUrl)

        return lock.withLock {
            // The last working host is left out and the failed host removed, so the search moves
            // on to another candidate.
            val ordered = orderedCandidates(includeLastWorking = false)
                .filter { it.baseUrl != normalizedFailed }

            val reachable = findFirstReachableCandidate(ordered, networkState)
                ?: return null

            setCurrentBaseUrl(reachable.baseUrl, persist = true)
            if (reachable.baseUrl != normalizedFailed) {
                val switch = ApiBaseUrlSwitch(
                    fromIndex = candidateIndex(normalizedFailed),
                    toIndex = candidateIndex(reachable.baseUrl),
                    reason = reason,
                )
                // A failing listener must not break the switch itself.
                runCatching { switchListener?.invoke(switch) }
            }
            reachable.baseUrl
        }
    }

    suspend fun verifyReachability(timeoutMillis: Long = 2_000): Boolean {
        // Only built-in hosts are pinged, all at once, so the first to answer wins even if its
        // priority is lower. The network state is not checked here.
        val reachable = firstReachableConcurrently(
            items = builtInCandidates,
            timeoutMillis = timeoutMillis,
        ) {
            pingClient.isReachable(it.baseUrl)
        } ?: return false

        lock.withLock {
            setCurrentBaseUrl(reachable.baseUrl, persist = true)
        }
        return true
    }

    suspend fun refreshRemoteCandidates(candidates: List<ApiBaseUrlCandidate>) {
        // Each entry must parse, use https and match a trusted host or suffix before the filters
        // below apply.
        val normalized = normalizeCandidates(candidates, trustBuiltIn = false)
            .filter { isTrustedRemoteCandidate(it) }

        // Remote entries that duplicate a built-in host are dropped.
        val filtered = normalized
            .filter { !isolateToBuiltInCandidates || it.baseUrl in builtInCandidates.map { c -> c.baseUrl } }
            .filter { it.baseUrl !in builtInCandidates.map { c -> c.baseUrl } }
        // Replaces the cached list outright, without taking the lock.
        remoteCandidates = filtered

        stateStore?.setRemoteApiBaseUrlCandidates(filtered)
    }

    fun currentBaseUrlSnapshot(): String? = currentBaseUrl

    fun currentCandidateIndex(): Int? = currentBaseUrl?.let { candidateIndex(it) }

    private fun candidateIndex(baseUrl: String?): Int? {
        if (baseUrl == null) return null
        val merged = mergeCandidates(builtInCandidates + (remoteCandidates.orEmpty()))
        // Example: with built-ins at priorities 0 and 20 and a remote host at 10, the remote host
        // gets index 1.
        return merged.indexOfFirst { it.baseUrl == baseUrl }.takeIf { it >= 0 }
    }

    private suspend fun orderedCandidates(includeLastWorking: Boolean): List<ApiBaseUrlCandidate> {
        val remote = if (isolateToBuiltInCandidates) {
            emptyList()
        } else {
            // The stored list is checked again on load, because it may predate the current trust
            // rules.
            remoteCandidates ?: stateStore?.getRemoteApiBaseUrlCandidates()?.let { candidates ->
                val validated = normalizeCandidates(candidates, trustBuiltIn = false)
                    .filter { isTrustedRemoteCandidate(it) }
                // Persist the cleaned list when untrusted entries were removed.
                if (validated.size != candidates.size) {
                    stateStore?.setRemoteApiBaseUrlCandidates(validated)
                }
                // Caches even an empty result, so the store is read only once per instance.
                validated.also { remoteCandidates = it }
            }.orEmpty()
        }

        val merged = mergeCandidates(builtInCandidates + remote)

        if (!includeLastWorking) {
            // Without the last working host, order is by priority, then by URL.
            return mergeCandidates(merged)
        }

        // A stored host is used only if it is built-in or, when not isolated, passes the trust
        // check.
        val stored = stateStore?.getLastWorkingBaseUrl()
            ?.let(::normalizeApiBaseUrl)
            ?.takeIf { baseUrl ->
                builtInCandidates.any { it.baseUrl == baseUrl } ||
                    (!isolateToBuiltInCandidates && isTrustedApiBaseUrl(baseUrl))
            }

        // The last working host is tried before every other candidate.
        val lastWorking = stored?.let {
            // Int.MIN_VALUE sorts first, and because mergeCandidates keeps the first entry per
            // URL, this entry replaces the same host's regular entry.
            ApiBaseUrlCandidate(
                baseUrl = it,
                priority = Int.MIN_VALUE,
                name = "lastWorkingBaseURL",
            )
        }

        return mergeCandidates(listOfNotNull(lastWorking) + merged)
    }

    private suspend fun findFirstReachableCandidate(
        candidates: List<ApiBaseUrlCandidate>,
        networkState: () -> DeviceNetworkState,
    ): ApiBaseUrlCandidate? {
        for (candidate in candidates) {
            // Checked before and after every ping, so going offline mid-search throws
            // DeviceNetworkUnavailableException instead of returning null.
            requireOnline(networkState)
            val reachable = pingClient.isReachable(candidate.baseUrl)
            requireOnline(networkState)
            if (reachable) {
                return candidate
            }
        }
        return null
    }

    private fun isTrustedRemoteCandidate(candidate: ApiBaseUrlCandidate): Boolean =
        isTrustedApiBaseUrl(candidate.baseUrl)

    private fun isTrustedApiBaseUrl(baseUrl: String): Boolean {
        val url = baseUrl.toHttpUrlOrNull() ?: return false
        if (!url.isHttps) return false
        // Exact built-in URLs are trusted even when their host is on a shared platform domain.
        if (builtInCandidates.any { it.baseUrl == baseUrl }) return true

        val host = url.host
        // Example: with suffix "elteto.example", "eu.elteto.example" passes but
        // "badelteto.example" fails, because of the leading dot.
        return trustedDomainSuffixes.any { suffix ->
            host == suffix || host.endsWith(".$suffix")
        }
    }

    private fun requireOnline(networkState: () -> DeviceNetworkState) {
        val state = networkState()
        if (state != DeviceNetworkState.ONLINE) {
            throw DeviceNetworkUnavailableException(state)
        }
    }

    private suspend fun setCurrentBaseUrl(baseUrl: String, persist: Boolean) {
        // Set before persisting, so the in-memory host is already changed if the store call fails.
        currentBaseUrl = baseUrl
        if (persist) {
            stateStore?.setLastWorkingBaseUrl(baseUrl)
        }
    }
}

const val ELTETO_PRIMARY_API_BASE_URL = ""

const val ELTETO_AZURE_BACKUP_API_BASE_URL = ELTETO_PRIMARY_API_BASE_URL

const val ELTETO_CLOUDFRONT_BACKUP_API_BASE_URL = "https://api-backup.example"

/**
 * Lower priority values are tried first, so the order is 0, 10, 20.
 */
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

/**
 * Reads the value from the generated BuildConfig.
 */
fun getELTETO_TEST_CLOUDFRONT_API_BASE_URL(): String = BuildConfig.TEST_CLOUDFRONT_API_BASE_URL

fun getELTETO_USE_TEST_API_BASE_URL_ONLY(): Boolean = BuildConfig.USE_TEST_API_BASE_URL_ONLY

fun builtInApiBaseUrlCandidates(
    includeTestCandidate: Boolean,
    useTestOnly: Boolean,
    testBaseUrl: String,
): List<ApiBaseUrlCandidate> {
    // A test URL that does not normalize gives no test candidate, and the production list is
    // returned.
    val testCandidate = normalizeApiBaseUrl(testBaseUrl)?.let { baseUrl ->
        ApiBaseUrlCandidate(
            baseUrl = baseUrl,
            priority = if (useTestOnly) 0 else 90,
            name = if (useTestOnly) "development-test" else "cloudfront-test",
            builtIn = true,
        )
    }
    return when {
        // Example: useTestOnly with a valid URL returns just that host at priority 0, and
        // includeTestCandidate alone appends it at priority 90.
        useTestOnly && testCandidate != null -> listOf(testCandidate)
        includeTestCandidate && testCandidate != null ->
            ELTETO_PRODUCTION_API_BASE_URL_CANDIDATES + testCandidate
        else -> ELTETO_PRODUCTION_API_BASE_URL_CANDIDATES
    }
}

/**
 * Computed once at class initialization from build flags.
 */
val ELTETO_BUILT_IN_API_BASE_URL_CANDIDATES = builtInApiBaseUrlCandidates(
    includeTestCandidate = BuildConfig.INCLUDE_TEST_API_BASE_URL_CANDIDATE,
    useTestOnly = getELTETO_USE_TEST_API_BASE_URL_ONLY(),
    testBaseUrl = getELTETO_TEST_CLOUDFRONT_API_BASE_URL(),
)

const val API_SWITCH_REASON_DNS = "dns"

const val API_SWITCH_REASON_TLS = "tls"

const val API_SWITCH_REASON_TIMEOUT = "timeout"

const val API_SWITCH_REASON_HTTP_5XX = "http_5xx"

const val API_PING_TIMEOUT_MILLIS = 2_000L

/**
 * Walks the cause chain, so a DNS or TLS error wrapped in another exception is still found. Any
 * other error counts as timeout.
 */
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
    // Always ends with the version path and a trailing slash.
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

/**
 * Connect and read each get 4 seconds and the whole call 6, with interceptors added in list order.
 */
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
                        // Exceptions other than cancellation count as unreachable, so one failing
                        // probe does not cancel the others.
                        probe(item)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        false
                    }
                } == true
            // CompletableDeferred accepts only its first completion, so later successes are
            // ignored.
            if (reachable) winner.complete(item)
        }
    }
    // Completes with null only after every probe has finished without success.
    launch {
        probes.joinAll()
        winner.complete(null)
    }
    val result = winner.await()
    // Stops the remaining probes and the watcher, so the scope can return.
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
    // 502 and 504 always fail over; 503 does unless the body names an offline external node.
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
        // Shared CDN domains are skipped, since a suffix like cloudfront.net would trust every
        // customer's host.
        if (SHARED_PLATFORM_DOMAIN_SUFFIXES.any { suffix ->
                host == suffix || host.endsWith(".$suffix")
            }) {
            return@mapNotNull null
        }
        // Keeps the last two labels: "api.elteto.example" gives "elteto.example". Single-label
        // hosts give no suffix.
        host.split('.')
            .takeIf { it.size >= 2 }
            ?.takeLast(2)
            ?.joinToString(".")
    }.distinct()

internal fun normalizeCandidates(
    candidates: List<ApiBaseUrlCandidate>,
    trustBuiltIn: Boolean,
): List<ApiBaseUrlCandidate> =
    candidates.mapNotNull { candidate ->
        val baseUrl = normalizeApiBaseUrl(candidate.baseUrl) ?: return@mapNotNull null
        candidate.copy(
            baseUrl = baseUrl,
            builtIn = trustBuiltIn || candidate.builtIn,
        )
    }

internal fun mergeCandidates(candidates: List<ApiBaseUrlCandidate>): List<ApiBaseUrlCandidate> {
    val seen = HashSet<String>()
    // Example: entries (b, 10), (a, 10), (b, 5) sort to (b, 5), (a, 10), (b, 10), and the second b
    // is dropped.
    return candidates
        .sortedWith(compareBy({ it.priority }, { it.baseUrl }))
        .filter { seen.add(it.baseUrl) }
}

/**
 * Split on "/" into two segments wherever version paths are added or removed.
 */
internal const val ELTETO_API_VERSION_PATH = "api/v1"
