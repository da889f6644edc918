/*
 * Declines a diagnostics request by its ID through the diagnostics repository and returns the
 * repository's result unchanged.
 */
package com.elteto.app

import com.elteto.core.data.DiagnosticsRequestResult

internal class DiagnosticsDeclineAction(private val container: AppContainer) : suspend (String) -> DiagnosticsRequestResult {
    override suspend fun invoke(requestId: String): DiagnosticsRequestResult = container.diagnosticsRepository.decline(requestId)
}
