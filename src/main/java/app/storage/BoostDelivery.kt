package app.storage

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from stored JSON and still decode, as null.
 */
@Serializable
internal data class BoostDelivery(
    val eventId: String,
    val owner: String,
    val occurredAtMillis: Long,
    // Null for plain boost deliveries; first-run prompt acknowledgements
    // use `first_experience_expired`.
    val promptKind: String? = null,
    // Promo journey adoption telemetry.
    val activityEvent: String? = null,
    val trigger: String? = null,
    val paywallId: String? = null,
    val variant: String? = null,
    val result: String? = null,
    val planId: String? = null,
)
