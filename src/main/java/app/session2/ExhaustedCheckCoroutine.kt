/*
 * Returns "error" when the backoff gate refuses. Otherwise it reports whether the probe shows
 * exhausted traffic.
 */
package app.session2

internal class ExhaustedCheckCoroutine(
    private val vm: TrafficStateChecker
) {
    suspend fun run(): String {
        val okGate = vm.backoff()
        if (!okGate) return "error"
        return if (vm.probe().isTrafficExhausted()) "exhausted" else "not_exhausted"
    }
}
