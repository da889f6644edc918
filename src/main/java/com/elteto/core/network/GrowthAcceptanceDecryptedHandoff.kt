/*
 * Pairs a handoff's ID and expiry string with its decrypted payload.
 */
package com.elteto.core.network

class GrowthAcceptanceDecryptedHandoff(
    val handoffId: String,
    val expiresAt: String,
    val payload: GrowthAcceptancePayloadDto,
)
