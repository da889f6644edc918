package com.elteto.core.network

/**
 * One sampled API request.
 *
 * @param rid        Correlation id of the request.
 * @param route      Route the request was made to.
 * @param status     HTTP status code returned.
 * @param epochMillis Wall-clock time of the sample.
 */
data class RecentApiRequest(
  val rid: String,
  val route: String,
  val status: Int,
  val epochMillis: Long,
)
