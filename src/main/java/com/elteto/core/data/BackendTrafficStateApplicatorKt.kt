/*
 * Helpers for the traffic applicator: a hashed principal identity used to detect a user switch, a
 * stateVersion comparison, and a conversion from cached sync state back to a snapshot.
 */
@file:JvmName("BackendTrafficStateApplicatorKt")

package com.elteto.core.data

import com.elteto.core.model.TrafficStateSnapshot
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.network.RequestSessionSnapshot
import java.security.MessageDigest

/**
 * The authority id is preferred, then the token, then the literal "logged-out". It is prefixed
 * with the session type name, hashed with SHA-256 and returned as 64 lowercase hex characters, so
 * the stored value is a digest rather than the token itself.
 */
internal fun principalFingerprint(requestSession: RequestSessionSnapshot): String {
    val authority = requestSession.authorityId?.takeIf(String::isNotBlank)
        ?: requestSession.token?.takeIf(String::isNotBlank)
        ?: "logged-out"
    val raw = "${requestSession.type.name}:$authority"
    return MessageDigest.getInstance("SHA-256")
        .digest(raw.toByteArray(Charsets.UTF_8))
        .joinToString("") { byte -> "%02x".format(byte) }
}

/**
 * A snapshot counts as older only when both versions are present and the incoming one is strictly
 * lower. Equal versions, or a missing version on either side, count as not older, so the snapshot
 * is applied.
 */
internal fun isOlderThan(
    trafficState: TrafficStateSnapshot,
    current: TrafficSyncState,
): Boolean {
    val incomingVersion = trafficState.stateVersion
    return incomingVersion != null &&
        current.cachedTrafficStateVersion != null &&
        incomingVersion < current.cachedTrafficStateVersion
}

/**
 * Returns null only when every cached field is at its empty value. Otherwise remaining and
 * exhausted come from the derived effective properties rather than the raw cached fields.
 */
internal fun TrafficSyncState.toTrafficStateSnapshot(): TrafficStateSnapshot? {
    if (
        cachedTrafficStateVersion == null &&
        cachedTrafficUpdatedAtEpochMillis == null &&
        cachedTrafficRemaining == null &&
        !cachedTrafficIsExhausted &&
        !cachedTrafficIsUnlimited &&
        cachedTrafficUsed == 0L &&
        cachedTrafficLimit == null
    ) return null
    return TrafficStateSnapshot(
        trafficUsed = cachedTrafficUsed,
        trafficLimit = cachedTrafficLimit,
        trafficRemaining = effectiveTrafficRemaining,
        isExhausted = isTrafficExhausted,
        isUnlimited = cachedTrafficIsUnlimited,
        quotaCycleId = cachedQuotaCycleId,
        stateVersion = cachedTrafficStateVersion,
        updatedAtEpochMillis = cachedTrafficUpdatedAtEpochMillis,
        rewardedAd = cachedRewardedAd,
    )
}
