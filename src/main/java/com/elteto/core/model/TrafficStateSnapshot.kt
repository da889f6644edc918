/*
 * Holds a serializable traffic quota snapshot in which only trafficUsed is required; every other
 * field falls back to null or false when it is absent on decoding.
 */
package com.elteto.core.model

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
    val rewardedAd: RewardedAdInfo? = null
)
