/*
 * Holds one conversion attempt's idempotency key, traffic state version and surface.
 */
package app.session2

data class GrowthConversionAttempt(
    val trafficStateVersion: Long?,
    val surface: String = "quota_exhausted",
    val idempotencyKey: String
)
