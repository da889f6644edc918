/*
 * A serializable summary of a pending promo: its duration, expiry, the traffic used and the server
 * count.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoPendingSummary(
    val id: String,
    val durationDays: Int,
    val expiredAt: String,
    val trafficUsedDuring: Long,
    val serversUsedCount: Int,
)
