/*
 * Outcomes of replying to a diagnostics request: updated status with an optional verbose deadline,
 * closed, or retry later.
 */
package com.elteto.core.data

sealed interface DiagnosticsRequestResult {
    data class Updated(val status: String, val verboseUntil: String?) : DiagnosticsRequestResult
    data object Closed : DiagnosticsRequestResult
    data object RetryLater : DiagnosticsRequestResult
}
