/*
 * Serializable user snapshot; traffic counters default to zero and the nested traffic state may be
 * absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class UserSummary(
    val id: String,
    val email: String? = null,
    val status: String,
    val planName: String? = null,
    val isGuest: Boolean? = null,
    val trafficUsed: Long = 0L,
    val trafficLimit: Long = 0L,
    val trafficState: TrafficStateSnapshot? = null,
)
