/*
 * Returns the request interceptor's probe candidate for argument 2000L, possibly null.
 */
package app.session2

internal class DelayedStep(
    private val appContainer: AppContainer
) {
    suspend fun run(): ProbeResult? {
        return appContainer.requestInterceptor.probeCandidate(2000L)
    }
}
