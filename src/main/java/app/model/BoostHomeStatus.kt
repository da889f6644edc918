/*
 * Groups a primary ConnectionGrant, a queued count and a pending-confirmation flag.
 */
package app.model

public data class BoostHomeStatus(
    val primary: ConnectionGrant = ConnectionSnapshot,
    val queuedCount: Int = 0,
    val pendingConfirmation: Boolean = false
)
