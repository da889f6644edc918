package com.elteto.core.network

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class ApiBaseUrlManager(
    private val stateStore: ApiBaseUrlStateStore? = null,
    private val pingClient: ApiBaseUrlPingClient = OkHttpApiBaseUrlPingClient(),
    builtInCandidates: List<ApiBaseUrlCandidate> = ELTETO_PRODUCTION_API_BASE_URL_CANDIDATES,
    private val isolateToBuiltInCandidates: Boolean = false,
) {
    private val lock = Mutex()

    private val builtInCandidates = normalizeCandidates(builtInCandidates, trustBuiltIn = true)
    /**
     * Suffixes come only from the built-in list, so remote hosts are accepted only under those
     * domains.
     */
    private val trustedDomainSuffixes = trustedApiDomainSuffixes(this.builtInCandidates)

    /**
     * Volatile so the lock-free reads in resolveBaseUrl and currentBaseUrlSnapshot see the latest
     * host.
     */
    @Volatile
    private var currentBaseUrl: String? = null

    @Volatile
    private var remoteCandidates: List<ApiBaseUrlCandidate>? = null

    @Volatile
    var switchListener: ((ApiBaseUrlSwitch) -> Unit)? = null

    suspend fun resolveBaseUrl(
        networkState: () -> DeviceNetworkState = { DeviceNetworkState.ONLINE },
    ): String {
        // Checked before the cached host is returned, so an offline device always gets
        // DeviceNetworkUnavailableException.
        requireOnline(networkState)

        currentBaseUrl?.let { return it }

        return lock.withLock {
            // Checked again under the lock because another caller may have resolved a host while
            // this one waited.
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

    /**
     * Checks only built-in hosts, and ignores the device network state.
     */
    suspend fun verifyReachability(timeoutMillis: Long = 2_000): Boolean {
        val reachable = firstReachableConcurrently(
            candidates = builtInCandidates,
            timeoutMillis = timeoutMillis,
        ) {
            pingClient.isReachable(it.baseUrl)
        } ?: return false

        lock.withLock {
            setCurrentBaseUrl(reachable.baseUrl, persist = true)
        }
        return true
    }

    /**
     * With isolateToBuiltInCandidates set, the first filter keeps only built-in hosts and the
     * second drops them, so the stored remote list always ends up empty.
     */
    suspend fun refreshRemoteCandidates(candidates: List<ApiBaseUrlCandidate>) {
        val normalized = normalizeCandidates(candidates, trustBuiltIn = false)
            .filter { isTrustedRemoteCandidate(it) }

        // Remote entries that duplicate a built-in host are dropped.
        val filtered = normalized
            .filter { !isolateToBuiltInCandidates || it.baseUrl in builtInCandidates.map { c -> c.baseUrl } }
            .filter { it.baseUrl !in builtInCandidates.map { c -> c.baseUrl } }
        remoteCandidates = filtered

        stateStore?.setRemoteApiBaseUrlCandidates(filtered)
    }

    fun currentBaseUrlSnapshot(): String? = currentBaseUrl

    fun currentCandidateIndex(): Int? = currentBaseUrl?.let { candidateIndex(it) }

    /**
     * Returns null for a null or unknown URL.
     */
    private fun candidateIndex(baseUrl: String?): Int? {
        if (baseUrl == null) return null
        val merged = mergeCandidates(builtInCandidates + (remoteCandidates.orEmpty()))
        return merged.indexOfFirst { it.baseUrl == baseUrl }.takeIf { it >= 0 }
    }

    private suspend fun orderedCandidates(includeLastWorking: Boolean): List<ApiBaseUrlCandidate> {
        val remote = if (isolateToBuiltInCandidates) {
            emptyList()
        } else {
            // Loaded from the store once, then cached. Stored entries are checked against the
            // trusted suffixes again before use.
            remoteCandidates ?: stateStore?.getRemoteApiBaseUrlCandidates()?.let { candidates ->
                val validated = normalizeCandidates(candidates, trustBuiltIn = false)
                    .filter { isTrustedRemoteCandidate(it) }
                // Persist the cleaned list when untrusted entries were removed.
                if (validated.size != candidates.size) {
                    stateStore?.setRemoteApiBaseUrlCandidates(validated)
                }
                validated.also { remoteCandidates = it }
            }.orEmpty()
        }

        val merged = mergeCandidates(builtInCandidates + remote)

        if (!includeLastWorking) {
            return mergeCandidates(merged)
        }

        // A stored host is reused only if it is built-in, or trusted while remote hosts are
        // allowed.
        val stored = stateStore?.getLastWorkingBaseUrl()
            ?.let(::normalizeApiBaseUrl)
            ?.takeIf { baseUrl ->
                builtInCandidates.any { it.baseUrl == baseUrl } ||
                    (!isolateToBuiltInCandidates && isTrustedApiBaseUrl(baseUrl))
            }

        // The last working host is tried before every other candidate.
        val lastWorking = stored?.let {
            ApiBaseUrlCandidate(
                baseUrl = it,
                priority = Int.MIN_VALUE,
                source = "lastWorkingBaseURL",
            )
        }

        return mergeCandidates(listOfNotNull(lastWorking) + merged)
    }

    private suspend fun findFirstReachableCandidate(
        candidates: List<ApiBaseUrlCandidate>,
        networkState: () -> DeviceNetworkState,
    ): ApiBaseUrlCandidate? {
        // The network state is checked before and after each ping, so a connection lost mid-ping
        // throws instead of being counted as an unreachable host and moving on to the next
        // candidate.
        for (candidate in candidates) {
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

    /**
     * Only https URLs pass. The host must equal a trusted suffix or end with "." plus it, so
     * "example.com" admits "api.example.com" but not "badexample.com".
     */
    private fun isTrustedApiBaseUrl(baseUrl: String): Boolean {
        val url = baseUrl.toHttpUrlOrNull() ?: return false
        if (!url.isHttps) return false
        if (builtInCandidates.any { it.baseUrl == baseUrl }) return true

        val host = url.host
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
        currentBaseUrl = baseUrl
        if (persist) {
            stateStore?.setLastWorkingBaseUrl(baseUrl)
        }
    }
}
