/*
 * Suspend check asking the network type observer whether the underlying network is reachable.
 */
package com.elteto.app

class UnderlyingNetworkReachability(
  private val container: AppContainer,
) : suspend () -> Boolean {
  override suspend fun invoke(): Boolean = container.networkTypeObserver.underlyingNetworkReachable()
}
