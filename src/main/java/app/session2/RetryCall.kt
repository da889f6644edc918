/*
 * Asks the network monitor to check reachability, tagged "retry".
 */
package app.session2

import app.session.NetworkMonitor

class RetryCall(
  private val service: NetworkMonitor,
) {
  suspend fun run() {
    service.checkReachability("retry")
  }
}
