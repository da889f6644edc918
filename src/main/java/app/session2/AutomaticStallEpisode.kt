/*
 * Pairs an optional connection id with the millisecond time a stall was seen.
 */
package app.session2

data class AutomaticStallEpisode(
    val connId: String?,
    val stalledAtMillis: Long
)
