/*
 * Immutable record of one routing reload: a success flag, an optional reason and a millisecond
 * timestamp.
 */
package app.session2

data class RoutingReloadRecord(
    val ok: Boolean,
    val reason: String?,
    val atMillis: Long,
)
