/*
 * Maps a bootstrap failure to an AuthConfig code and passes that code, the normalized error and
 * the elapsed time to the reporter. Classification first reads the connectivity StateFlow. On an
 * available network it checks for clock skew, and for IOExceptions while retryPolicy returns false
 * it runs two reachability probes before applying error-type rules. The first probe's result is
 * cached with its finish time and network id behind a Mutex, so concurrent failures share one
 * probe. Probe exceptions other than cancellation count as unreachable.
 */
package app.bootstrap

import R6.t_2
import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils
import app.network.dto.SslClockSkewDetector
import app.session2.BoostOrFailureLambda
import app.session2.BootstrapPingAll
import app.session2.ElapsedRealtimeClock2
import app.session2.LoadSubscriptionCoroutine
import app.session2.StateGetter
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

class BootstrapResolver(
    private val state: StateFlow<ConnectivityStatus>,
    private val sessionStore: LoadSubscriptionCoroutine,
    private val authStore: BootstrapPingAll,
    private val primaryProbe: StateGetter,
    private val retryPolicy: StateGetter,
    private val networkIdProvider: StateGetter,
    private val reporter: BoostOrFailureLambda
) {
    /**
     * Null until the first probe, so the first IOException that reaches the probe branch always
     * probes.
     */
    private var cachedReachable: Boolean? = null
    /**
     * Timestamps come from ElapsedRealtimeClock2, the same clock used for now in the debounce
     * test.
     */
    private var lastCheckMillis: Long = 0L
    private var lastNetworkId: Long = Long.MIN_VALUE
    private val probeLock = Mutex()

    suspend fun resolveFailure(rawError: Throwable): AuthConfig {
        val start = ElapsedRealtimeClock2.invoke()
        val error = ErrorUtils.toRetryableError(rawError)
        val state = classifyFailure(error)
        // coerceAtLeast keeps a negative difference, should the second clock reading be lower,
        // from being reported as a duration.
        val durationMs = (ElapsedRealtimeClock2.invoke() - start).coerceAtLeast(0L)
        reporter.invoke(state, error, durationMs)
        return state
    }

    private suspend fun classifyFailure(error: Throwable): AuthConfig {
        val currentState = this.state.value
        return when(currentState) {
            ConnectivityStatus.UNKNOWN -> AuthConfig.N1
            ConnectivityStatus.UNAVAILABLE -> AuthConfig.N2
            ConnectivityStatus.AVAILABLE -> {
                if (SslClockSkewDetector.isClockSkewFailure(
                        error
                    )
                ) {
                    AuthConfig.T1
                } else {
                    if (error is IOException && !(retryPolicy.invoke() as Boolean)) {
                        // The lock is held across the probe itself, so a second failure waits and
                        // then reuses this result when it is still within the window on the same
                        // network id.
                        val reachable = probeLock.withLock {
                            val now = ElapsedRealtimeClock2.invoke()
                            val currentNetworkId = (networkIdProvider.invoke() as Number).toLong()
                            // Reuse the last probe result for 30s while the network stays the same.
                            val shouldDebounce = cachedReachable != null &&
                                (now - lastCheckMillis) < 30_000L &&
                                now >= lastCheckMillis &&
                                currentNetworkId == lastNetworkId
                            // Example: the probe finished at 10_000 and now is 25_000 on the same
                            // network id, so 15_000 < 30_000 and the cache is reused; at 45_000,
                            // after a reading below 10_000, or on another network id, the probe
                            // runs again.
                            if (!shouldDebounce) {
                                // A timeout yields null, which is stored as false, so an
                                // unreachable result is also reused for up to 30s.
                                cachedReachable = withTimeoutOrNull(5_000L) {
                                    runProbe { sessionStore.invoke() }
                                } ?: false
                                // The clock is re-read so the window starts when the probe
                                // finished, not when it began.
                                lastCheckMillis = ElapsedRealtimeClock2.invoke()
                                lastNetworkId = currentNetworkId
                            }
                            cachedReachable == true
                        }
                        if (!reachable) return AuthConfig.N3
                        // Reached only when the first probe succeeded; the second probe must also
                        // succeed within its own 30s limit, else N3.
                        if (!checkAfterDelay()) return AuthConfig.N3
                    }
                    // Order matters: a socket timeout wins over primaryProbe, and the 5xx rule
                    // applies only when primaryProbe returns false.
                    if (error is SocketTimeoutException) {
                        AuthConfig.N4
                    } else if (primaryProbe.invoke() as Boolean) {
                        AuthConfig.S1
                    } else if (error is ApiErrorException &&
                        error.statusCode in 500..599 &&
                        !t_2.i(error.requestId, "EXTERNAL_NODE_OFFLINE", true)
                    ) {
                        // Reached for statusCode 500 through 599 inclusive when t_2.i returned
                        // false; an ApiErrorException failing either test falls through to A1.
                        AuthConfig.S2
                    } else {
                        AuthConfig.A1
                    }
                }
            }
        }
    }

    private suspend fun checkAfterDelay(): Boolean {
        return withTimeoutOrNull(30_000L) {
            runProbe { authStore.invoke() }
        } ?: false
    }

    /**
     * CancellationException is rethrown so that withTimeoutOrNull, whose timeout is a
     * cancellation, can return null and caller cancellation still propagates; any other Exception
     * yields false.
     */
    private suspend fun runProbe(probe: suspend () -> Boolean): Boolean = try {
        probe.invoke()
    } catch (error: CancellationException) {
        throw error
    } catch (error: java.lang.Exception) {
        false
    }

}
