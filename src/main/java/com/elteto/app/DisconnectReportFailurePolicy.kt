package com.elteto.app

import com.elteto.core.network.BackendApiException
import com.elteto.core.network.isConnectionOwnershipMismatch
import com.elteto.core.network.isSettlementPersistenceFailure
import java.io.IOException

object DisconnectReportFailurePolicy {
    /**
     * Keeps the pending report unless the backend rejected it because of a connection
     * ownership mismatch.
     */
    fun shouldKeepPendingReport(failure: Throwable): Boolean {
        // Any failure that is not a BackendApiException, such as an IOException, keeps the report.
        return failure !is BackendApiException ||
            !failure.isConnectionOwnershipMismatch()
    }

    /**
     * Stops draining on I/O errors, non-backend failures, missing status codes, 401, 403, 408,
     * 429 and server errors; a settlement persistence failure or any other status lets the
     * drain continue.
     */
    fun shouldStopDrain(failure: Throwable): Boolean {
        if (failure is IOException) return true

        val backendFailure = failure as? BackendApiException ?: return true
        // Checked before the status code, so this wins even on a 5xx.
        if (backendFailure.isSettlementPersistenceFailure()) return false

        return when (val statusCode = backendFailure.statusCode) {
            null -> true
            408,
            429,
            401,
            403 -> true
            else -> statusCode >= 500
        }
    }
}
