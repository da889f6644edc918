/*
 * Carries handoff identifiers, status, expiry string and envelope. None of the fields has a
 * default, so each must be present when decoding.
 */
package app.network.dto

import serial.Serializable

@Serializable
data class GrowthAcceptanceHandoffResponseDto(
  val handoffId: String,
  val runId: String,
  val platform: String,
  val status: String,
  val expiresAt: String,
  val envelope: GrowthAcceptanceEnvelopeDto,
)
