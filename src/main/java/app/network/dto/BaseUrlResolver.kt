/*
 * Chooses the API base URL by probing candidate URLs in order and caching the first reachable one.
 * Built-in candidates are merged with server names fetched once through remoteConfig and kept only
 * if they pass isKnownApiHost. resolveBaseUrl and resolveHost run the probing under one Mutex so
 * concurrent callers do not probe in parallel. Each choice is stored in the volatile baseUrl field
 * and saved through remoteConfig. Network status is checked before and after each probe, and a
 * non-online status throws OfflineException.
 */
package app.network.dto

import app.session2.PreferenceStore
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

internal class BaseUrlResolver(
    private val remoteConfig: Serializer,
    private val reachabilityChecker: PreferenceStore,
    builtInCandidates: List<ApiBaseUrlCandidate>,
) {
    private val candidates = ApiServerUrls.rebaseServers(builtInCandidates, stripNamedHostPrefixes = true)
    // Registrable domains (last two labels) of the built-in candidates, CDN hosts excluded.
    private val filteredHosts: List<String> = candidates.mapNotNull { candidate ->
        val host = candidate.baseUrl.toHttpUrlOrNull()?.host ?: return@mapNotNull null
        if (ApiServerUrls.cdnHosts.any { cdn -> host == cdn || host.endsWith(".$cdn") }) return@mapNotNull null
        // Keeps the last two labels, so "api.example.com" becomes "example.com". A host with a
        // single label yields null and is dropped.
        host.split('.').takeIf { it.size >= 2 }?.takeLast(2)?.joinToString(".")
    }.distinct()
    /**
     * It is read without the lock on the fast path in resolveBaseUrl, so writes must be visible to
     * every thread.
     */
    @Volatile
    private var baseUrl: String? = null
    @Volatile
    private var hosts: List<ApiBaseUrlCandidate>? = null
    private val lock = Mutex()

    /**
     * Looks up the position in the merged, de-duplicated list of built-in and fetched candidates.
     * It returns null for a null or unknown URL.
     */
    fun indexOfCandidate(baseUrl: String?): Int? {
        if (baseUrl == null) return null
        val allCandidates = ApiServerUrls.distinctByUrl(candidates + (hosts ?: emptyList()))
        val index = allCandidates.indexOfFirst { it.baseUrl == baseUrl }
        return if (index >= 0) index else null
    }

    suspend fun resolveBaseUrl(onlineStatus: () -> NetworkStatus): String {
        onlineStatus.requireOnline()
        baseUrl?.let { return it }
        lock.withLock {
            // Checks the cache again after taking the lock, so callers that waited behind a
            // probing caller reuse its result instead of probing again.
            baseUrl?.let { return it }
            val selected = firstReachable(
                candidates = fetchHosts(includeLastWorking = true),
                onlineStatus = onlineStatus,
            ) ?: return candidates.firstOrNull()?.baseUrl ?: "https://api.service.example"
            updateBaseUrl(selected.baseUrl)
            return selected.baseUrl
        }
    }

    suspend fun resolveHost(
        url: String,
        onlineStatus: () -> NetworkStatus,
        reason: String,
    ): String? {
        onlineStatus.requireOnline()
        val candidateUrl = ApiServerUrls.normalizeBaseUrl(url)
        lock.withLock {
            val selected = firstReachable(
                candidates = fetchHosts(includeLastWorking = false).filterNot { it.baseUrl == candidateUrl },
                onlineStatus = onlineStatus,
            ) ?: return null
            updateBaseUrl(selected.baseUrl)
            if (selected.baseUrl != candidateUrl) {
                // Wraps the listener call, so an exception thrown by the listener cannot stop the
                // selected URL from being returned.
                runCatching {
                    onMismatch?.invoke(
                        ApiBaseUrlSwitch(
                            fromIndex = indexOfCandidate(candidateUrl),
                            toIndex = indexOfCandidate(selected.baseUrl),
                            reason = reason,
                        ),
                    )
                }
            }
            return selected.baseUrl
        }
    }

    suspend fun updateBaseUrl(newBaseUrl: String) {
        baseUrl = newBaseUrl
        remoteConfig.saveServerName(newBaseUrl)
    }

    suspend fun probeCandidate(timeoutMillis: Long): Boolean {
        // Probes the built-in candidates within the given timeout and switches to the first reachable one.
        val found = ApiServerUrls.firstReachable(candidates, timeoutMillis) { url ->
            reachabilityChecker(url)
        } ?: return false
        // Only the write is locked. The probe above runs outside the lock.
        lock.withLock {
            updateBaseUrl(found.baseUrl)
        }
        return true
    }

    @Volatile
    var onMismatch: ((ApiBaseUrlSwitch) -> Unit)? = null

    private suspend fun fetchHosts(includeLastWorking: Boolean): List<ApiBaseUrlCandidate> {
        // If the fetch returns null, hosts stays null and the fetch is retried on the next call.
        if (hosts == null) {
            val serverNames = remoteConfig.fetchCandidates()
            if (serverNames != null) {
                hosts = ApiServerUrls.rebaseServers(serverNames, stripNamedHostPrefixes = false)
                    .filter { it.baseUrl.isKnownApiHost() }
                    .also { sanitized ->
                        if (sanitized.size != serverNames.size) {
                            remoteConfig.saveCandidates(sanitized)
                        }
                    }
            }
        }
        val base = ApiServerUrls.distinctByUrl(candidates + (hosts ?: emptyList()))
        if (!includeLastWorking) return ApiServerUrls.distinctByUrl(base)
        // Puts the saved URL in front, so it is probed before the others, but only if it is
        // built-in or a known API host.
        val lastWorking = remoteConfig.loadServerName()
            ?.let(ApiServerUrls::normalizeBaseUrl)
            ?.takeIf { it in candidates.map(ApiBaseUrlCandidate::baseUrl) || it.isKnownApiHost() }
            ?.let { baseUrl -> ApiBaseUrlCandidate(baseUrl, Int.MIN_VALUE, "lastWorkingBaseURL", false) }
        return ApiServerUrls.distinctByUrl(listOfNotNull(lastWorking) + base)
    }

    private fun String.isKnownApiHost(): Boolean {
        val candidateUrl = this.toHttpUrlOrNull() ?: return false
        if (!candidateUrl.isHttps) return false
        if (candidates.any { it.baseUrl == this }) return true
        val hosts = filteredHosts
        if (hosts.isEmpty()) return false
        return candidateUrl.host.let { hosts.any { host -> it == host || it.endsWith(".$host") } }
    }

    private suspend fun firstReachable(
        candidates: List<ApiBaseUrlCandidate>,
        onlineStatus: () -> NetworkStatus,
    ): ApiBaseUrlCandidate? {
        for (candidate in candidates) {
            onlineStatus.requireOnline()
            val reachable = reachabilityChecker(candidate.baseUrl)
            // The second check aborts with OfflineException if the device went offline during the
            // probe, rather than treating the failure as an unreachable server.
            onlineStatus.requireOnline()
            if (reachable) return candidate
        }
        return null
    }

    companion object {
        private fun (() -> NetworkStatus).requireOnline() {
            val status = invoke()
            if (status != NetworkStatus.ONLINE) throw OfflineException(status)
        }
    }
}
