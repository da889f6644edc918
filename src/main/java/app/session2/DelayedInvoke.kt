package app.session2

import kotlinx.coroutines.withTimeoutOrNull

class DelayedInvoke(
  private val enabled: Boolean,
  private val action: () -> Unit,
  private val holder: u0.a0_2,
) {
  suspend fun run() {
    // When disabled, the action runs at once without polling.
    if (!enabled) {
      action.invoke()
      return
    }
    // Waits at most 800 ms before running the action anyway.
    withTimeoutOrNull(800L) {
      LatencyPollingJob(holder).run()
    }
    // Runs whether polling finished or timed out.
    action.invoke()
  }
}
