/*
 * A user record whose id and status are required. The other fields are optional, with the traffic
 * counters defaulting to zero.
 */
package app.network.dto

import serial.Serializable

@Serializable
data class UserDto(
  val id: String,
  val email: String? = null,
  val status: String,
  val planName: String? = null,
  val isGuest: Boolean? = null,
  val trafficUsed: Long = 0,
  val trafficLimit: Long = 0,
)
