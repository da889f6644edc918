/*
 * Checks whether a list of HTTPS endpoints answers, using a lazily built client with short
 * timeouts that does not follow redirects. probeHost tries HEAD and then a one-byte ranged GET,
 * each through sendRequest, which turns the callback-based call into a cancellable suspend call.
 * probeAll repeats rounds over the targets, carries earlier successes forward, reports each round,
 * stops once hasTwoOrMoreSelected holds and logs a summary.
 */
package app.session2

import app.main.hasTwoOrMoreSelected
import app.session.LambdaDispatcher
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 经 VPN 通道对一组探测 URL 发起轻量 HTTP 探测，用于判断隧道是否真正可达互联网。
 */
class ReachabilityProbe(
    private val logger: (String) -> Unit,
    private val clock: () -> Long,
) {

    /**
     * Connect timeout is 6 s. probeTimeoutMs is reused for the read timeout, the whole-call
     * timeout and the value passed between rounds.
     */
    private val connectTimeoutMs = 6000L
    private val probeTimeoutMs = 4000L

    /** 单个 URL 的探测入口 */
    private val probeSingle: suspend (String) -> Boolean = { url -> probeHost(url) }

    /**
     * Built on the first probe; with redirects off, a redirect response comes back as-is.
     */
    private val client by lazy {
        NetworkEnvironment.allowedHosts.newBuilder()
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(probeTimeoutMs, TimeUnit.MILLISECONDS)
            .callTimeout(probeTimeoutMs, TimeUnit.MILLISECONDS)
            .followRedirects(false)
            .build()
    }

    companion object {
        /** 快速探测端点 */
        val quickEndpoints = listOf(
            "https://www.apple.com",
            "https://cloudflare.com",
            "https://connectivitycheck.gstatic.com/generate_204",
        )

        /** 默认探测端点 */
        val wifiEndpoints = listOf(
            "https://connectivitycheck.gstatic.com/generate_204",
            "https://www.google.com/generate_204",
            "https://www.apple.com/library/test/success.html",
            "https://cloudflare.com/cdn-cgi/trace",
        )

        init {
            setOf(53, 853)
        }
    }

    /**
     * Suspends until ProbeCallback resumes it. If r7.h_2 throws, it resumes with false at once,
     * and cancelling the coroutine cancels the call.
     */
    private suspend fun sendRequest(request: t.P_2): Boolean = suspendCancellableCoroutine { cont ->
        val call = runCatching { r7.h_2(client, request) }.getOrElse {
            cont.resume(false)
            return@suspendCancellableCoroutine
        }
        cont.invokeOnCancellation { call.cancel() }
        call.d(ProbeCallback(cont, this@ReachabilityProbe, request, 5))
    }

    /** 对单个 URL 进行探测：先 HEAD，失败则回退到 GET Range: bytes=0-0 */
    private suspend fun probeHost(url: String): Boolean {
        // The || short-circuits, so the ranged GET is sent only when HEAD yields false.
        return sendRequest(C.e_2(20).apply {
            U(url)
            J("HEAD", null)
            H("Connection", "close")
        }.s()) || sendRequest(
            C.e_2(20).apply {
                U(url)
                A()
                H("Connection", "close")
                H("Range", "bytes=0-0")
            }.s(),
        )
    }
    suspend fun probeAll(
        targets: List<String>,
        maxRounds: Int,
        onRoundComplete: LambdaDispatcher,
    ): ProbeOutcome {
        val starts = clock()
        val allRounds = mutableListOf<List<ProbeTargetResult>>()
        // A maxRounds of 0 or less still runs one round.
        val rounds = maxRounds.coerceAtLeast(1)

        for (round in 0 until rounds) {
            if (round > 0) U6.E_2.k(probeTimeoutMs) // 轮次间隔

            // 汇总此前各轮已成功的 host
            val previouslySucceeded = allRounds.flatten().filter { it.success }.map { it.url }.toSet()

            // URLs that passed in any earlier round count as successes without being probed again:
            // if A passed and B failed in round one, round two probes only B. Targets are probed
            // one at a time, in list order.
            val result = U6.E_2.j {
                targets.map { url -> ProbeTargetResult(url, url in previouslySucceeded || probeSingle(url)) }
            }
            onRoundComplete(result)
            allRounds.add(result)

            if (hasTwoOrMoreSelected(allRounds)) break
        }

        val outcome = ProbeOutcome(
            rounds = allRounds,
            reachable = hasTwoOrMoreSelected(allRounds),
            elapsedMillis = clock() - starts,
        )
        logger.invoke(
            "Tunnel reachability rounds=${allRounds.size} reachable=${outcome.reachable} " +
                "successes=${outcome.countReachableRounds()} elapsedMs=${outcome.elapsedMillis}",
        )
        return outcome
    }

}
