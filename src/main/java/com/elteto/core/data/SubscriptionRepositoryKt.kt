/*
 * Helpers for subscription code: checking bind responses, deciding whether to rebind the
 * RevenueCat identity, and merging premium access sources.
 */
@file:JvmName("SubscriptionRepositoryKt")

package com.elteto.core.data

import com.elteto.core.model.PremiumAccessSource
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import retrofit2.Response

internal fun requireBindSuccess(response: Response<ResponseBody>): ResponseBody {
    if (!response.isSuccessful) {
        throw HttpException(response)
    }
    // A successful response with no body yields an empty body, so the caller never gets null.
    return response.body() ?: ByteArray(0).toResponseBody(null)
}

/**
 * True only when binding is enabled, the backend id is not blank and it differs from the current
 * id; for example, current null with backend "u1" gives true.
 */
internal fun shouldBindRevenueCatIdentity(
    revenueCatBindingEnabled: Boolean,
    backendUserId: String,
    currentRevenueCatUserId: String?
): Boolean = revenueCatBindingEnabled &&
    backendUserId.isNotBlank() &&
    currentRevenueCatUserId != backendUserId

internal fun mergeSubscriptionAccessSource(
    currentSource: PremiumAccessSource,
    incomingSource: PremiumAccessSource?
): PremiumAccessSource? {
    // BACKEND_PLAN wins from either side, then an incoming ACTIVE_PROMO; any other case, such as a
    // current ACTIVE_PROMO with a null incoming source, gives null.
    if (currentSource == PremiumAccessSource.BACKEND_PLAN) {
        return PremiumAccessSource.BACKEND_PLAN
    }
    if (incomingSource == PremiumAccessSource.BACKEND_PLAN) {
        return PremiumAccessSource.BACKEND_PLAN
    }
    if (incomingSource == PremiumAccessSource.ACTIVE_PROMO) {
        return PremiumAccessSource.ACTIVE_PROMO
    }
    return null
}
