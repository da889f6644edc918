/*
 * Acknowledges a welcome gift campaign by id and reports whether to retry.
 */
package com.elteto.core.data

interface WelcomeGiftRepository {

    suspend fun ack(campaignId: String): WelcomeGiftAckResult
}
