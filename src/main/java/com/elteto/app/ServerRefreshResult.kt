/*
 * Refreshes the server list: success returns normally, and failure rethrows the wrapped throwable
 * to the caller.
 */
package com.elteto.app

import com.elteto.core.common.AppResult

internal suspend fun ConnectionSessionCoordinator.refreshServersOrThrow() {
    when (val result = dependencies.serverRepository.refresh()) {
        is AppResult.Success -> Unit
        is AppResult.Failure -> throw result.throwable
    }
}
