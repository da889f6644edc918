/*
 * When the interval is positive, starts a reconnect and refreshes the monitor unless logged out.
 * It also refreshes the notifier when auto-refresh is on and the account is authenticated.
 */
package app.session2

import androidx.compose.runtime.MutableState
import app.model.Authenticated
import app.model.LoggedOutState

class PeriodicRefresh(
  private val intervalMs: Long,
  private val refresher: VpnViewModel,
  private val monitor: ReferralViewModel,
  private val notifier: ReferralViewModel2,
  private val connectionState: MutableState<AccountUiState>,
  private val autoRefresh: MutableState<Boolean>,
) {
  suspend fun run() {
    if (intervalMs > 0) {
      refresher.startReconnect()
      val current = connectionState.value
      if (current.sessionState !is LoggedOutState) {
        monitor.refresh()
        if (autoRefresh.value) {
          // Reads the state again after the monitor refresh instead of reusing current.
          val conn = connectionState.value
          if (conn.sessionState is Authenticated) {
            notifier.refresh()
          }
        }
      }
    }
  }
}
