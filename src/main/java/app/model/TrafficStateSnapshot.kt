/*
 * A serializable snapshot of traffic usage and quota. Only trafficUsed has no default, so decoding
 * input without it fails, while every other property falls back to null or false.
 */
package app.model

import app.model.RewardedAdInfo
import kotlinx.serialization.Serializable

@Serializable
data class TrafficStateSnapshot(
    val trafficUsed: Long,
    val trafficLimit: Long? = null,
    val trafficRemaining: Long? = null,
    val isExhausted: Boolean = false,
    val isUnlimited: Boolean = false,
    val quotaCycleId: String? = null,
    val stateVersion: Long? = null,
    val updatedAtEpochMillis: Long? = null,
    val rewardedAd: RewardedAdInfo? = null,
)
