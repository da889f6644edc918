/*
 * Sends the welcome-gift acknowledgement for a campaign on the io dispatcher and turns the outcome
 * into a result instead of an exception. Success, and a not-found error naming this gift, count as
 * HANDLED. Every other failure becomes RETRY_LATER so the caller can try again.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.WelcomeGiftAckRequestDto
import com.elteto.core.network.toBackendApiException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

class DefaultWelcomeGiftRepository(
    private val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
) : WelcomeGiftRepository {
    override suspend fun ack(campaignId: String): WelcomeGiftAckResult =
        withContext(dispatchers.io) {
            return@withContext try {
                apiService.ackWelcomeGift(WelcomeGiftAckRequestDto(campaignId))
                WelcomeGiftAckResult.HANDLED
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // A missing gift on the server means there is nothing left to acknowledge.
                when (val apiError = error.toBackendApiException() as? BackendApiException) {
                    // A failure that does not convert to a BackendApiException is treated as
                    // temporary.
                    null -> WelcomeGiftAckResult.RETRY_LATER
                    else -> {
                        // Both parts must match: a 404 with another error code, or a 500, still
                        // gives RETRY_LATER.
                        if (apiError.statusCode == 404 && apiError.error == WELCOME_GIFT_NOT_FOUND) {
                            WelcomeGiftAckResult.HANDLED
                        } else {
                            WelcomeGiftAckResult.RETRY_LATER
                        }
                    }
                }
            }
        }

    private companion object {
        const val WELCOME_GIFT_NOT_FOUND = "welcome_gift_not_found"
    }
}
