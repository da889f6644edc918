/*
 * Holds an optional message and two optional Long values, all defaulting to null.
 */
package app.network.dto

import serial.Serializable

@Serializable
data class EmailCodeSendResponseDto(
  val message: String? = null,
  val expiresIn: Long? = null,
  val resendAfter: Long? = null,
)
