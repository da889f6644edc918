/*
 * Sorts failures into retryable or not by scanning an exception and its causes, and defines
 * private numeric limits.
 */
@file:JvmName("ConnectionRepositoryKt")

package com.elteto.core.data

import com.elteto.core.network.BackendApiException
import java.io.IOException

// Walks the cause chain (bounded depth) looking for I/O errors or server-side (5xx) failures.
internal fun Throwable?.isRetryableObservationFailure(): Boolean {
    var current: Throwable? = this
    repeat(MAX_THROWABLE_CAUSE_DEPTH) {
        if (current == null) return false
        // For example, a BackendApiException with status 503 matches, while status 404 or a null
        // status falls through to its cause.
        if (current is IOException || (current as? BackendApiException)?.statusCode?.let { it >= 500 } == true) {
            return true
        }
        current = current?.cause
    }
    return false
}

/**
 * Caps the loop at eight steps, even if a cause chain refers back to itself.
 */
private const val MAX_THROWABLE_CAUSE_DEPTH = 8
private const val MAX_OBSERVATION_ATTEMPTS = 2
private const val MAX_PROBE_TARGETS = 3
private const val MAX_QUALITY_LATENCY_MILLIS = 300_000
