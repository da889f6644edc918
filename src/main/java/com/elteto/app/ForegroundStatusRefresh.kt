/*
 * Suspend action that triggers foregroundStatus on the container's growth foreground coordinator.
 */
package com.elteto.app

class ForegroundStatusRefresh(
  private val container: AppContainer,
) : suspend () -> Unit {
  override suspend fun invoke() {
    container.growthForegroundCoordinator.foregroundStatus()
  }
}
