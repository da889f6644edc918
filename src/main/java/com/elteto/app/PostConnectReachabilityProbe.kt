package com.elteto.app

import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Lightweight connectivity probe run after VPN negotiation to detect
 * post-connect black-hole states where the tunnel is alive but cannot forward
 * application HTTP traffic.
 *
 * Uses lightweight HTTPS HEAD/GET requests to real reachability targets.
 * Fast timeouts and early success are critical — on black-hole networks,
 * every unreachable target costs the full timeout before failing, so probing
 * many targets or using long timeouts would blow through any reasonable
 * safety-timer deadline.
 */
class PostConnectReachabilityProbe(
    private val endpoints: List<String> = DEFAULT_ENDPOINTS,
    private val timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS,
    private val overallTimeoutMillis: Long = DEFAULT_OVERALL_TIMEOUT_MILLIS,
    private val openConnection: (String) -> HttpURLConnection = { endpoint ->
        URL(endpoint).openConnection() as HttpURLConnection
    },
    private val openSocket: () -> Socket = {
        Socket()
    },
    private val log: (String) -> Unit = {},
    probeTarget: (suspend (String) -> Boolean)? = null,
    private val targetTimeoutMillis: Long = TARGET_TIMEOUT_MILLIS,
    private val roundIntervalMillis: Long = ROUND_INTERVAL_MILLIS,
    private val nowMillis: () -> Long = { System.currentTimeMillis() }
) {
    // A supplied probeTarget only changes runRounds; successfulProbeCount always uses
    // probeEndpoint.
    private val probeTarget: suspend (String) -> Boolean =
        probeTarget ?: { probeWithFreshConnection(it) }

    /** HTTP client that keeps no idle connections and follows no redirects. */
    private val freshConnectionClient: okhttp3.OkHttpClient by lazy {
        okhttp3.OkHttpClient.Builder()
            // Inspect the actual HTTP handshake rather than reusing state from a previous attempt.
            .connectionPool(okhttp3.ConnectionPool(0, 1, TimeUnit.SECONDS))
            .connectTimeout(targetTimeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(targetTimeoutMillis, TimeUnit.MILLISECONDS)
            .callTimeout(targetTimeoutMillis, TimeUnit.MILLISECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .retryOnConnectionFailure(false)
            .build()
    }

    /** Sends HEAD first and retries only the method as `GET Range: bytes=0-0`. */
    internal suspend fun probeWithFreshConnection(endpoint: String): Boolean {
        val headRequest = okhttp3.Request.Builder()
            .url(endpoint)
            .head()
            .header("Connection", "close")
            .build()
        // Each executeFresh is bounded by callTimeout, but runRound caps HEAD plus GET together at
        // targetTimeoutMillis. A HEAD that times out at 6 000 ms therefore leaves no time for the
        // GET.
        if (executeFresh(headRequest)) return true

        val getRequest = okhttp3.Request.Builder()
            .url(endpoint)
            // Small ranged GET fallback for endpoints that reject HEAD; not a body download.
            .get()
            .header("Connection", "close")
            .header("Range", "bytes=0-0")
            .build()
        return executeFresh(getRequest)
    }

    private suspend fun executeFresh(request: okhttp3.Request): Boolean = suspendCancellableCoroutine { continuation ->
        val callResult = runCatching { freshConnectionClient.newCall(request) }
        // If the call cannot be created, the probe reports failure instead of throwing.
        val call = callResult.getOrElse {
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : okhttp3.Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                // After cancellation the result is no longer wanted, so neither logging nor
                // resuming happens.
                if (continuation.isActive) {
                    log(
                        "Tunnel health probe endpoint=${request.url} " +
                            "method=${request.method} failed ${e.javaClass.simpleName}"
                    )
                    continuation.resume(false)
                }
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val code = response.use { it.code }
                log("Tunnel health probe endpoint=${request.url} method=${request.method} code=$code")
                // Any HTTP status, including 3xx (redirects are not followed) and 4xx, proves the
                // path forwards traffic. 5xx and transport failures count as unreachable.
                if (continuation.isActive) continuation.resume(code in 200..499)
            }
        })
    }

    /**
     * Runs up to [maxRounds] independent rounds of [targets] and returns the collected outcome.
     * Every target gets the full [targetTimeoutMillis], but a round returns as soon
     * as two targets succeed. The contract accepts two successful targets in either
     * round, not only two in the same round.
     */
    suspend fun runRounds(
        targets: List<String> = CONTRACT_TARGETS,
        maxRounds: Int = MAX_ROUNDS,
        onRound: (List<ProbeTargetResult>) -> Unit = {}
    ): ProbeOutcome {
        val start = nowMillis()
        val rounds = mutableListOf<List<ProbeTargetResult>>()
        // maxRounds of zero or less still runs one round.
        for (index in 0 until maxRounds.coerceAtLeast(1)) {
            // The pause happens only between rounds, never before the first. Worst case with
            // defaults: 6 000 + 4 000 + 6 000 ms, about 16 s.
            if (index > 0) delay(roundIntervalMillis)
            // Let targets that already succeeded stop a later round as soon as a second
            // target succeeds there.
            val alreadySucceeded = rounds.flatten().filter { it.success }.map { it.url }.toSet()
            val round = runRound(targets, alreadySucceeded)
            // Expose each completed round immediately, including the round that stops
            // probing because two targets have already succeeded across rounds.
            onRound(round)
            rounds += round
            if (ReachabilityVerdictPolicy.isReachable(rounds)) break
        }
        // The verdict is recomputed so it is also correct when the loop ran out of rounds without
        // breaking.
        val outcome = ProbeOutcome(
            rounds,
            ReachabilityVerdictPolicy.isReachable(rounds),
            nowMillis() - start
        )
        log(
            "Tunnel reachability rounds=${rounds.size} reachable=${outcome.reachable} " +
                "successes=${outcome.successCount} elapsedMs=${outcome.elapsedMillis}"
        )
        return outcome
    }

    private suspend fun runRound(
        targets: List<String>,
        alreadySucceeded: Set<String>
    ): List<ProbeTargetResult> = coroutineScope {
        val startMillis = nowMillis()
        val results = ConcurrentHashMap<String, ProbeTargetResult>()
        val done = CompletableDeferred<Unit>()
        val remaining = AtomicInteger(targets.size)
        // With no targets no job ever completes the latch, so it is completed here or await would
        // never return.
        if (targets.isEmpty()) done.complete(Unit)
        val jobs = targets.map { url ->
            launch {
                val started = nowMillis()
                val success = try {
                    // A per-target timeout yields null, which counts as a failure here.
                    withTimeoutOrNull(targetTimeoutMillis) { probeTarget(url) } == true
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Throwable) {
                    false
                }
                results[url] = ProbeTargetResult(url, success, nowMillis() - started)
                // Decide success the instant any two successes exist across this round
                // and prior rounds; the remaining stragglers are cancelled immediately.
                val roundSuccesses = results.values.filter { it.success }.map { it.url }
                // The union with earlier rounds is by URL, so a target that succeeds again does
                // not count twice. Example: if round one confirmed only apple.com, round two stops
                // when cloudflare.com succeeds, but not when apple.com succeeds again.
                if (roundSuccesses.size >= ReachabilityVerdictPolicy.REQUIRED_SUCCESSES ||
                    (alreadySucceeded + roundSuccesses).size >= ReachabilityVerdictPolicy.REQUIRED_SUCCESSES
                ) done.complete(Unit)
                // Each job decrements exactly once because only cancellation escapes the catch, so
                // the last finisher always releases the latch when two successes never arrive.
                if (remaining.decrementAndGet() == 0) done.complete(Unit)
            }
        }
        done.await()
        jobs.forEach { it.cancel() }
        // Targets cancelled before recording a result are reported as failed, with the elapsed
        // time measured from the round start. The output keeps input order and has one entry per
        // target.
        targets.map { url ->
            results[url] ?: ProbeTargetResult(url, false, nowMillis() - startMillis)
        }
    }

    /** Returns true as soon as at least one endpoint probe succeeds. */
    suspend fun isReachable(overrideEndpoints: List<String>? = null): Boolean = successfulProbeCount(
        overrideEndpoints = overrideEndpoints,
        requiredCount = 1
    ) >= 1

    /** Returns how many independent endpoint probes succeeded before an early decision. */
    suspend fun successfulProbeCount(
        overrideEndpoints: List<String>? = null,
        requiredCount: Int = 2
    ): Int {
        val effectiveEndpoints = resolvedEndpoints(overrideEndpoints)
        if (effectiveEndpoints.isEmpty()) {
            log("Tunnel health probe skipped because no endpoints were configured")
            return 0
        }

        // Example: requiredCount 2 with a single endpoint becomes 1, and 0 becomes 1, so the latch
        // can always be reached.
        val required = requiredCount.coerceIn(1, effectiveEndpoints.size)

        // Use an explicit decision latch (not awaitAll). If an unhealthy endpoint times out at
        // several seconds, the safety path must continue as soon as the required number of
        // endpoints succeed instead of waiting for every Android URLConnection to return.
        val successCount = AtomicInteger(0)
        val count = withTimeoutOrNull(overallTimeoutMillis) {
            supervisorScope {
                val decision = CompletableDeferred<Int>()
                val completedEndpoints = AtomicInteger(0)
                effectiveEndpoints.forEach { endpoint ->
                    launch(Dispatchers.IO) {
                        val ok = probeEndpoint(endpoint)
                        if (ok) {
                            val successes = successCount.incrementAndGet()
                            // complete is first-wins; a later completion from the all-finished
                            // check below is ignored.
                            if (successes >= required) decision.complete(successes)
                        }
                        if (completedEndpoints.incrementAndGet() == effectiveEndpoints.size) {
                            // Reached when endpoints run out before the required count, so the
                            // result can be below required.
                            decision.complete(successCount.get())
                        }
                    }
                }
                // Decide from the first constraint and cancel the remaining workers.
                decision.await().also { coroutineContext.cancelChildren() }
            }
        } ?: successCount.get()

        // Any positive count is logged as success, even one below the required number.
        if (count > 0) {
            log("Tunnel health probe succeeded count=$count")
        } else {
            log("Tunnel health probe did not confirm reachability")
        }
        return count
    }

    internal fun resolvedEndpoints(overrideEndpoints: List<String>?): List<String> {
        // Falls back to the configured endpoints when the overrides leave no usable HTTP(S) URL.
        val overrides = overrideEndpoints
            ?.let(::normalizedHttpProbeEndpoints)
            .orEmpty()
        // Overrides that normalize to nothing fall back to the configured endpoints instead of
        // probing nothing.
        if (overrides.isNotEmpty()) return overrides
        return normalizedHttpProbeEndpoints(endpoints)
    }

    internal suspend fun probeEndpoint(endpoint: String): Boolean {
        // Many endpoints reject HEAD; a lightweight ranged GET gives a second,
        // method-agnostic reachability signal.
        if (executeProbe(endpoint, "HEAD")) return true
        if (executeProbe(endpoint, "GET", rangeHeader = "bytes=0-0")) return true
        executeTcpProbe(endpoint)
        return false
    }

    private suspend fun executeProbe(
        endpoint: String,
        method: String,
        rangeHeader: String? = null
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val connectionResult = runCatching { openConnection(endpoint) }
        val connection = connectionResult.getOrElse { error ->
            log(
                "Tunnel health probe endpoint=$endpoint method=$method failed " +
                    "${error.javaClass.simpleName}: ${error.message}"
            )
            continuation.resume(false)
            return@suspendCancellableCoroutine
        }
        // Connect and read timeouts apply separately, so one attempt can take up to twice
        // timeoutMillis.
        connection.connectTimeout = timeoutMillis.toInt()
        connection.readTimeout = timeoutMillis.toInt()
        connection.useCaches = false
        // Reachability safety probes inspect the current network path. Do not let
        // platform or server Keep-Alive hide a half-dead connection from this check.
        connection.setRequestProperty("Connection", "close")
        // Redirects are not followed; the redirect response itself is evaluated.
        connection.instanceFollowRedirects = false
        connection.requestMethod = method
        if (rangeHeader != null) connection.setRequestProperty("Range", rangeHeader)
        // connect and responseCode block, so they run in a separate scope. Because that scope is
        // not a child of the caller, cancellation reaches it only through invokeOnCancellation
        // below.
        val worker = CoroutineScope(Dispatchers.IO).launch {
            var reachable = false
            try {
                connection.connect()
                val code = connection.responseCode
                log("Tunnel health probe endpoint=$endpoint method=$method code=$code")
                reachable = code in 200..499
            } catch (error: Throwable) {
                if (continuation.isActive) {
                    log(
                        "Tunnel health probe endpoint=$endpoint method=$method failed " +
                            "${error.javaClass.simpleName}: ${error.message}"
                    )
                }
            } finally {
                connection.disconnect()
            }
            // On a continuation that was already cancelled, this value is dropped.
            continuation.resume(reachable)
        }
        continuation.invokeOnCancellation {
            // Disconnect is idempotent and is the practical way to interrupt a
            // blocking Android URLConnection without leaving the coroutine suspended.
            connection.disconnect()
            worker.cancel()
        }
    }

    private suspend fun executeTcpProbe(endpoint: String): Boolean {
        val uri = runCatching { URL(endpoint) }.getOrNull() ?: return false
        val host = uri.host?.takeIf(String::isNotBlank) ?: return false
        val port = when {
            uri.port > 0 -> uri.port
            uri.protocol.equals("http", ignoreCase = true) -> HTTP_PORT
            else -> 443
        }
        return suspendCancellableCoroutine { continuation ->
            val socketResult = runCatching { openSocket() }
            val socket = socketResult.getOrElse { error ->
                log(
                    "Tunnel health probe endpoint=$endpoint method=TCP failed " +
                        "${error.javaClass.simpleName}: ${error.message}"
                )
                continuation.resume(false)
                return@suspendCancellableCoroutine
            }
            val worker = CoroutineScope(Dispatchers.IO).launch {
                val reachable = try {
                    // use{} closes the socket on both success and failure.
                    socket.use { it.connect(InetSocketAddress(host, port), timeoutMillis.toInt()) }
                    log("Tunnel health probe endpoint=$endpoint method=TCP connected host=$host port=$port")
                    true
                } catch (error: Throwable) {
                    if (continuation.isActive) {
                        log(
                            "Tunnel health probe endpoint=$endpoint method=TCP failed " +
                                "${error.javaClass.simpleName}: ${error.message}"
                        )
                    }
                    false
                }
                continuation.resume(reachable)
            }
            continuation.invokeOnCancellation {
                // Closing the socket is what interrupts a connect blocked in the worker.
                runCatching { socket.close() }
                worker.cancel()
            }
        }
    }

    private fun normalizedHttpProbeEndpoints(endpointList: List<String>): List<String> =
        endpointList
            .mapNotNull { raw ->
                val endpoint = raw.trim()
                // Unparsable entries are dropped without a log line.
                val uri = runCatching { URL(endpoint) }.getOrNull() ?: return@mapNotNull null
                val protocol = uri.protocol?.lowercase().orEmpty()
                if (protocol != "http" && protocol != "https") return@mapNotNull null
                // URL.port is -1 when no port is written, so default-port URLs are kept here.
                if (uri.port in DNS_PORTS) {
                    log("Tunnel health probe ignored non-HTTP DNS port endpoint=$endpoint")
                    return@mapNotNull null
                }
                if (protocol == "https" && uri.port == HTTP_PORT) {
                    log("Tunnel health probe ignored HTTPS endpoint on HTTP port endpoint=$endpoint")
                    return@mapNotNull null
                }
                endpoint
            }
            .distinct()

    companion object {
        // Lightweight, edge-served HTTPS endpoints used when no override endpoints are given.
        private val DEFAULT_ENDPOINTS = listOf(
            "https://connectivitycheck.gstatic.com/generate_204",
            "https://www.google.com/generate_204",
            "https://www.apple.com/library/test/success.html",
            "https://cloudflare.com/cdn-cgi/trace"
        )
        // Two of these three must succeed, within one round or across rounds, for the verdict to
        // be reachable.
        val CONTRACT_TARGETS = listOf(
            "https://www.apple.com",
            "https://cloudflare.com",
            "https://connectivitycheck.gstatic.com/generate_204"
        )
        const val MAX_ROUNDS = 2
        private const val DEFAULT_TIMEOUT_MILLIS = 8_000L
        const val TARGET_TIMEOUT_MILLIS = 6_000L
        const val ROUND_INTERVAL_MILLIS = 4_000L
        // Hard ceiling across the whole multi-endpoint probe.
        private const val DEFAULT_OVERALL_TIMEOUT_MILLIS = 6_000L
        private const val HTTP_PORT = 80
        // Plain DNS and DNS-over-TLS ports, which never serve HTTP health checks.
        private val DNS_PORTS = setOf(53, 853)
    }
}
