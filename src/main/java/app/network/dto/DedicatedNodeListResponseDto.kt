/*
 * Carries a nullable node list and an optional promo end string, both defaulting to null.
 */
package app.network.dto

import serial.Serializable

@Serializable
data class DedicatedNodeListResponseDto(
  val nodes: List<DedicatedNodeDto>? = null,
  val promoUntil: String? = null,
)
