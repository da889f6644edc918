package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Состояние dedicated node. Все поля nullable-with-defaults.
 */
@Serializable
data class DedicatedNodeDto(
    val id: String? = null,
    val status: String? = null,
    val progressStep: String? = null,
    val regionId: String? = null,
    val protocol: String? = null,
    val serverId: String? = null,
    val ipChangesRemaining: Int? = null,
    val trafficQuotaBytes: Long? = null,
    val trafficUsedBytes: Long? = null,
    val trafficExhausted: Boolean? = null,
    val expiresAt: String? = null,
    val graceUntil: String? = null,
    val failureReason: String? = null,
    val createdAt: String? = null,
)
