/*
 * Holds one delivery event record, where the event id, owner and time in milliseconds are required
 * and every other detail is optional.
 */
package com.elteto.core.storage

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be missing from serialized input, and decoding then leaves them
 * null.
 */
@Serializable
data class BoostDelivery(
    val eventId: String,
    val owner: String,
    val occurredAtMillis: Long,
    val promptKind: String? = null,
    val activityEvent: String? = null,
    val trigger: String? = null,
    val paywallId: String? = null,
    val variant: String? = null,
    val result: String? = null,
    val planId: String? = null,
)
