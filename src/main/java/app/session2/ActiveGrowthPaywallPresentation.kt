/*
 * Immutable holder pairing a traffic status with an optional state version and an idempotency key.
 */
package app.session2

data class ActiveGrowthPaywallPresentation(
    val context: TrafficStatus,
    val trafficStateVersion: Long?,
    val idempotencyKey: String,
)
