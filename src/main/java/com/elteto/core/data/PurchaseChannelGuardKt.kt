@file:JvmName("PurchaseChannelGuardKt")

package com.elteto.core.data

import com.elteto.core.network.BackendApiException
import com.elteto.core.network.toBackendApiException

const val PURCHASE_CHANNEL_NOT_ALLOWED_CODE = "PURCHASE_CHANNEL_NOT_ALLOWED"

/**
 * Normalizes [this] Throwable through `toBackendApiException()` and reports
 * whether it is the backend's HTTP 403 `PURCHASE_CHANNEL_NOT_ALLOWED` rejection.
 */
fun Throwable.isPurchaseChannelNotAllowed(): Boolean {
    // An exception that is already a BackendApiException skips conversion; anything that doesn't
    // convert counts as not matching.
    val backendApi = this as? BackendApiException ?: toBackendApiException() as? BackendApiException
        ?: return false
    // Both must hold: a 403 with another code doesn't match, and the code is matched ignoring
    // case.
    return backendApi.statusCode == 403 &&
        backendApi.code.equals(PURCHASE_CHANNEL_NOT_ALLOWED_CODE, ignoreCase = true)
}
