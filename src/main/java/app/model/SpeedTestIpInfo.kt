/*
 * IP address from a speed-test lookup, with an optional city, country code and org.
 */
package app.model

data class SpeedTestIpInfo(
  val ip: kotlin.String,
  val city: kotlin.String?,
  val countryCode: kotlin.String?,
  val org: kotlin.String?,
)
