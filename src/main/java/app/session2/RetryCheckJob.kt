/*
 * Runs a suspend block only while the view model's current authority equals the expected value.
 * Any non-cancellation failure is reported against that same value, and never silently.
 */
package app.session2

import java.util.concurrent.CancellationException

internal class RetryCheckJob(
    private val expected: Any,
    private val policy: PullRefreshViewModel,
    private val block: suspend () -> Unit,
) {
    suspend operator fun invoke() {
        try {
            if (expected != policy.readAuthority()) return
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // A failure is only reported while the authority is still the expected one.
            if (expected == policy.readAuthority()) {
                policy.reportFailure(error, silent = false, expectedToken = expected)
            }
        }
    }
}
