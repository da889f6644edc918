/*
 * Holds a connection grant that is available: its id, an optional duration in seconds and optional
 * remaining time in milliseconds.
 */
package app.model

data class AvailableGrant(
    val grantId: String,
    val durationSec: Long?,
    val availableRemainingMillis: Long?,
) : ConnectionGrant {
    override fun toString(): String =
        "Available(grantId=$grantId, durationSec=$durationSec, availableRemainingMillis=$availableRemainingMillis)"
}
