/*
 * Converts failures from a promo redeem call into exceptions that carry readable messages.
 * Non-HTTP throwables pass through unchanged. HTTP 429 becomes PromoRateLimitedException, with
 * retry-after seconds taken from the backend exception when the conversion yields one. Any other
 * HTTP error becomes an IllegalStateException that wraps the original. Its message comes from the
 * error body, else the HTTP status message, else the throwable's message, else a fixed code.
 */
package com.elteto.core.data

import com.elteto.core.model.PromoRateLimitedException
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.toBackendApiException

import org.json.JSONObject

import retrofit2.HttpException

/**
 * The first capture group is the value of a JSON string field, and it stops at the first double
 * quote, so values with escaped quotes fall through to the JSONObject parse.
 */
private val promoErrorFieldRegex = Regex("\\\"error\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"")
private val promoMessageFieldRegex = Regex("\\\"message\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"")

internal fun Throwable.toPromoRedeemException(): Throwable {
    if (this !is HttpException) {
        return this
    }

    if (code() == 429) {
        val backendError = this.toBackendApiException() as? BackendApiException
        return PromoRateLimitedException(
            retryAfterSeconds = backendError?.retryAfterSeconds
        )
    }

    // OkHttp's ResponseBody.string reads the error body once, so the body cannot be read again
    // after this call.
    val rawBody = response()
        ?.errorBody()
        ?.string()
        .orEmpty()

    val parsedBodyMessage = parsePromoErrorBody(rawBody)
    // substringAfter returns the whole text when there is no colon, so "Bad Request" stays as it
    // is, while "code: reason" becomes "reason".
    val message = parsedBodyMessage ?: message()
        ?.substringAfter(':')
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: this.message
        ?: "promo_redeem_failed"

    return IllegalStateException(message, this)
}

private fun parsePromoErrorBody(rawBody: String): String? {
    if (rawBody.isBlank()) {
        return null
    }

    promoErrorFieldRegex.find(rawBody)
        ?.groupValues
        ?.getOrNull(1)
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.let { return it }

    promoMessageFieldRegex.find(rawBody)
        ?.groupValues
        ?.getOrNull(1)
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.let { return it }

    // A body that is not valid JSON yields null through runCatching, and optString gives an empty
    // string for a missing key, which the filter then drops.
    return runCatching {
        val json = JSONObject(rawBody)
        listOf("error", "message")
            .asSequence()
            .mapNotNull { key -> json.optString(key).trim().takeIf(String::isNotEmpty) }
            .firstOrNull()
    }.getOrNull()
}
