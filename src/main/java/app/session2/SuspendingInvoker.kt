/*
 * Runs the probe's blocking request for the fixed URL when invoked.
 */
package app.session2

class SuspendingInvoker(
    private val probe: ReachabilityProbe,
    private val url: String
) {
    suspend operator fun invoke() = probe.blockingRequest(url)
}
