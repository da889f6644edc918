package com.elteto.app

import com.elteto.core.network.BackendApiException

/**
 * True when the failed backend request may already have been recorded:
 * HTTP 408, 5xx, or no HTTP status at all (network failure).
 * EXTERNAL_NODE_OFFLINE never counts as recorded.
 */
internal fun BackendApiException.mayHaveBeenRecorded(): Boolean {
    // Checked before the status, so this code counts as not recorded even with a 5xx or no status.
    if (code == "EXTERNAL_NODE_OFFLINE") return false
    val httpStatus = statusCode ?: return true
    // 404 → false; 408 or 503 → true.
    return httpStatus == 408 || httpStatus >= 500
}
