/*
 * Binds a PersistedVpnSession so invoking this suspends into delegate.invoke with it.
 */
package app.vpn

import app.model.PersistedVpnSession

class ScopedInvoker(
  private val delegate: ServerClock,
  private val receiver: PersistedVpnSession,
) {
  suspend operator fun invoke() {
    delegate.invoke(receiver)
  }
}
