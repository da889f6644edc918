/*
 * Serializable request for a growth conversion attempt, with a secondary constructor that fills in
 * the surface.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrowthConversionAttemptRequestDto(
    val trafficStateVersion: Long? = null,
    val surface: String? = null,
    val idempotencyKey: String? = null,
) {
    /**
     * Sets surface to "quota_exhausted" so callers pass only the traffic state version and the
     * idempotency key.
     */
    constructor(
        trafficStateVersion: Long?,
        idempotencyKey: String?,
    ) : this(
        trafficStateVersion = trafficStateVersion,
        surface = "quota_exhausted",
        idempotencyKey = idempotencyKey,
    )
}
