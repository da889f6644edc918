/*
 * Holds two optional indices and the reason text for a switch between them.
 */
package app.network.dto

data class ApiBaseUrlSwitch(
  val fromIndex: Int?,
  val toIndex: Int?,
  val reason: String,
)
