package app.model

import kotlinx.serialization.Serializable

@Serializable
data class PromoPendingSummary(
    val id: String,
    val durationDays: Int,
    val expiredAt: String,
    val trafficUsedDuring: Long,
    val serversUsedCount: Int
)
