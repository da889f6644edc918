/*
 * Per-step errors from a foreground sync; null means succeeded or skipped.
 */
package com.elteto.app

data class ForegroundMetadataSyncResult(
    val metadataFailure: Throwable?,
    val primaryRefreshFailure: Throwable?,
)
