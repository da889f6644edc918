/*
 * Closed set of upload outcomes: only Success carries data, a code and an optional expiresAt,
 * while the five others are stateless singletons.
 */
package com.elteto.core.data

sealed interface DiagnosticsUploadResult {
    data class Success(val code: String, val expiresAt: String?) : DiagnosticsUploadResult
    data object RateLimited : DiagnosticsUploadResult
    data object Disabled : DiagnosticsUploadResult
    data object RetryLater : DiagnosticsUploadResult
    data object TooLarge : DiagnosticsUploadResult
    data object InvalidFile : DiagnosticsUploadResult
}
