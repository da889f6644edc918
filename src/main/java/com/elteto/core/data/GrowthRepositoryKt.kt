/*
 * Recognizes a preference version conflict, either as the local exception or as a
 * BackendApiException whose code equals PREFERENCE_VERSION_CONFLICT, or whose error does when the
 * code is null.
 */
package com.elteto.core.data

import com.elteto.core.network.BackendApiException

internal fun Throwable.isPreferenceVersionConflict(): Boolean {
    if (this is GrowthPreferenceVersionConflictException) {
        return true
    }
    // code takes precedence: code "OTHER" with error PREFERENCE_VERSION_CONFLICT gives false.
    return (this as? BackendApiException)?.let { exception ->
        exception.code ?: exception.error
    } == "PREFERENCE_VERSION_CONFLICT"
}
