/*
 * Stores the value as the controller's label; "auto" also increments startedAtMillis, zeroes
 * retryCount4 and clears isDisconnecting before staging is flushed.
 */
package app.session2

internal class AutoModeUpdateCoroutine(
    private val viewModel: TunnelController
) {
    suspend fun run(value: String) {
        viewModel.label = value
        if (value == "auto") {
            viewModel.startedAtMillis++
            viewModel.retryCount4 = 0
            viewModel.isDisconnecting = false
        }
        viewModel.flushStaging()
    }
}
