/*
 * Acknowledges a welcome gift code with the server and reports whether the caller should try again
 * later.
 */
package app.billing

import app.network.dto.ApiErrorException
import app.network.dto.ErrorUtils
import app.network.dto.WelcomeGiftAckRequestDto
import app.storage.RemoteSource
import java.util.concurrent.CancellationException

class WelcomeGiftRedeemer(
    private val source: RemoteSource,
    private val giftCode: String
) {
    suspend fun redeem(): RetryResult {
        return try {
            source.api.acknowledgeWelcomeGift(WelcomeGiftAckRequestDto(giftCode = giftCode))
            RetryResult.HANDLED
        } catch (error: CancellationException) {
            // Cancellation is rethrown rather than turned into a retry result.
            throw error
        } catch (error: Throwable) {
            val apiError = ErrorUtils.toRetryableError(error)
            // A 404 with the message welcome_gift_not_found counts as handled, just like success;
            // every other error, including other 404s, yields RETRY_LATER.
            if (
                apiError is ApiErrorException &&
                apiError.statusCode == 404 &&
                apiError.message == "welcome_gift_not_found"
            ) {
                RetryResult.HANDLED
            } else {
                RetryResult.RETRY_LATER
            }
        }
    }
}
