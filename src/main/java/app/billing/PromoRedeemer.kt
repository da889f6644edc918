/*
 * Redeems a promo code against the remote service and turns HTTP failures into exceptions the
 * caller can act on. The code is uppercased and trimmed first, and a blank result is rejected
 * before any request is sent. A 429 response becomes a RateLimitException that carries any retry
 * delay. Any other HTTP failure becomes an IllegalStateException whose message comes from the
 * error body, then the status message, then a fixed key.
 */
package app.billing

import app.model.RateLimitException
import app.model.uppercaseTrimmed
import app.network.dto.ApiErrorException
import app.network.dto.PromoRedeemRequestDto
import app.network.dto.toPromoGrant
import app.network.dto.toRetryableError
import org.json.JSONObject
import retrofit2.HttpException

internal class PromoRedeemer(
    private val service: RemoteSource,
    private val promoCode: String,
) {
    suspend fun redeem(): PromoGrant {
        val code = promoCode.uppercaseTrimmed
        require(code.isNotEmpty()) { "Promo code must not be blank." }

        return try {
            service.service.redeemPromo(PromoRedeemRequestDto(code = code)).toPromoGrant()
        } catch (error: Throwable) {
            // Only HttpException is remapped; every other throwable, coroutine cancellation
            // included, is rethrown unchanged.
            throw if (error is HttpException) mapHttpFailure(error) else error
        }
    }

    private fun mapHttpFailure(error: HttpException): Throwable {
        if (error.code() == 429) {
            val retryable = error.toRetryableError() as? ApiErrorException
            // retryAfterMillis stays null when toRetryableError does not yield an
            // ApiErrorException.
            return RateLimitException(retryAfterMillis = retryable?.retryAfterMillis)
        }

        // A missing error body reads as an empty string, which parseBodyMessage turns into null,
        // so the status-based fallback is used.
        val message = parseBodyMessage(error.response()?.errorBody()?.string().orEmpty()) ?: fallbackMessage(error)
        return IllegalStateException(message, error)
    }

    // Tries both error patterns first, then falls back to the JSON body.
    private fun parseBodyMessage(body: String): String? {
        if (body.isBlank()) return null

        return ErrorParsers.primary.find(body)
            ?.groupValues
            ?.capturedMessage()
            ?: ErrorParsers.fallback.find(body)
                ?.groupValues
                ?.capturedMessage()
            ?: parseJsonMessage(body)
    }

    /**
     * Index 1 is the first capture group. For example "  Expired " becomes "Expired", while an
     * empty or missing group gives null so the next parser gets a turn.
     */
    private fun List<*>.capturedMessage(): String? = getOrNull(1)
        ?.toString()
        ?.trim()
        ?.ifEmpty { null }

    private fun parseJsonMessage(body: String): String? = runCatching {
        val json = JSONObject(body)
        // "error" is checked before "message". optString gives an empty string for absent keys,
        // which is then filtered out as blank, and a body that is not a JSON object throws and
        // ends as null.
        listOf("error", "message")
            .asSequence()
            .mapNotNull { key -> json.optString(key).takeIf { value -> value.isNotBlank() } }
            .firstOrNull()
    }.getOrNull()

    private fun fallbackMessage(error: HttpException): String {
        val statusMessage = error.message()
        // Keeps the text after the first colon, so "Bad Request: used" gives "used". With no colon
        // the whole status message is kept.
        val message = statusMessage
            ?.substringAfter(':', statusMessage)
            ?.trim()
            ?.ifEmpty { null }
            ?: error.message

        return message ?: "promo_redeem_failed"
    }
}
