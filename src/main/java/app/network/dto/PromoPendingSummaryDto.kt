/*
 * id, duration and expiry are required, while the traffic and server counts default to zero.
 */
package app.network.dto

import serial.Serializable

@Serializable
data class PromoPendingSummaryDto(
  val id: String,
  val durationDays: Int,
  val expiredAt: String,
  val trafficUsedDuring: Long = 0,
  val serversUsedCount: Int = 0,
)
