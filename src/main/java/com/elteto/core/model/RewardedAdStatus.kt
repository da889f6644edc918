/*
 * Wraps a backend rewarded-ad status string and classifies it case-insensitively, alongside the
 * granted reward size and an optional traffic snapshot.
 */
package com.elteto.core.model

data class RewardedAdStatus(
    val status: String,
    val rewardBytes: Long = 0,
    val grantedAtEpochMillis: Long? = null,
    val trafficState: TrafficStateSnapshot? = null,
) {
    /**
     * Both "pending" and "created" count as pending; any unrecognised status leaves all four flags
     * false.
     */
    val isPending: Boolean
        get() = status.equals("pending", ignoreCase = true) || status.equals("created", ignoreCase = true)

    val isGranted: Boolean
        get() = status.equals("granted", ignoreCase = true)

    val isRejected: Boolean
        get() = status.equals("rejected", ignoreCase = true)

    val isExpired: Boolean
        get() = status.equals("expired", ignoreCase = true)
}
