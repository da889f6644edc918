package com.elteto.app

import kotlinx.coroutines.CoroutineScope

class GuestSessionRepairRefresh(
  private val container: AppContainer,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Runs in the calling coroutine; nothing is launched into the given scope.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // Failures are swallowed; the refresh is best effort.
    runCatching {
      container.serverRepository.refresh()
    }
  }
}
