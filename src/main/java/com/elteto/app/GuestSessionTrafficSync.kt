package com.elteto.app

import kotlinx.coroutines.CoroutineScope

class GuestSessionTrafficSync(
  private val container: AppContainer,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Same shape as the repair refresh: runs inline and ignores the scope.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // Failures are swallowed; the sync is best effort.
    runCatching {
      container.trafficDisconnectSyncService.syncForeground(true)
    }
  }
}
