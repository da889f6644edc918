/*
 * Holds one attempt's period, key, connection and generation values.
 */
package app.session2

data class HeavyTrafficAttempt(
    val period: String,
    val key: String,
    val connection: String,
    val generation: Long,
)
