/*
 * Derives traffic-usage milestones from session bytes against a limit and folds new observations
 * into immutable TrafficSyncState copies. The extension shadow's session bytes and milestone only
 * ever rise, because each update takes the maximum of the stored and the new value. Disconnect
 * connection ids are kept deduplicated and capped. Pending disconnect reports are staged once per
 * event id, and reports counting toward the free quota also raise the optimistic shadow usage.
 */
package com.elteto.core.model

import java.util.UUID

const val MAX_REPORTED_DISCONNECT_CONNECTIONS = 32
const val DEFAULT_FREE_TRAFFIC_LIMIT_BYTES: Long = 100_000_000L

private const val WARNING_80_THRESHOLD = 0.80
private const val WARNING_90_THRESHOLD = 0.90
private const val EXHAUSTED_100_THRESHOLD = 1.00
private const val DISCONNECT_110_THRESHOLD = 1.10

internal fun generateDisconnectEventId(): String = UUID.randomUUID().toString()

fun deriveTrafficShadowMilestone(
    sessionBytes: Long,
    effectiveLimitBytes: Long,
    isUnlimited: Boolean = false,
): TrafficShadowMilestone {
    // A non-positive limit is treated like unlimited, which also keeps the division below from
    // dividing by zero.
    if (isUnlimited || effectiveLimitBytes <= 0L) {
        return TrafficShadowMilestone.NONE
    }

    // Negative bytes count as zero. For example, 95_000_000 bytes against 100_000_000 gives 0.95,
    // which yields WARNING_90.
    val ratio = sessionBytes.coerceAtLeast(0L).toDouble() / effectiveLimitBytes.toDouble()
    // Thresholds are tested from highest to lowest, so the first match is the highest milestone
    // reached.
    return when {
        ratio >= DISCONNECT_110_THRESHOLD -> TrafficShadowMilestone.DISCONNECT_110
        ratio >= EXHAUSTED_100_THRESHOLD -> TrafficShadowMilestone.EXHAUSTED_100
        ratio >= WARNING_90_THRESHOLD -> TrafficShadowMilestone.WARNING_90
        ratio >= WARNING_80_THRESHOLD -> TrafficShadowMilestone.WARNING_80
        else -> TrafficShadowMilestone.NONE
    }
}

fun deriveTunnelTrafficShadowUpdate(
    state: TrafficSyncState,
    sessionBytes: Long,
): TunnelTrafficShadowUpdate {
    val sanitizedSessionBytes = sessionBytes.coerceAtLeast(0L)
    // The stored milestone acts as a floor, so a smaller session count never lowers it.
    val milestone = maxOf(
        state.extensionTrafficMilestone,
        deriveTrafficShadowMilestone(
            sessionBytes = sanitizedSessionBytes,
            effectiveLimitBytes = state.effectiveTrafficLimit,
            isUnlimited = state.cachedTrafficIsUnlimited,
        ),
    )
    // shouldPersist is true only when the bytes or the milestone actually increased.
    val nextSessionBytes = maxOf(state.extensionSessionBytes, sanitizedSessionBytes)
    return TunnelTrafficShadowUpdate(
        sessionBytes = nextSessionBytes,
        milestone = milestone,
        shouldPersist = nextSessionBytes != state.extensionSessionBytes ||
            milestone != state.extensionTrafficMilestone,
    )
}

fun TrafficSyncState.withExtensionShadow(
    sessionBytes: Long,
    milestone: TrafficShadowMilestone,
): TrafficSyncState = copy(
    extensionSessionBytes = maxOf(extensionSessionBytes, sessionBytes.coerceAtLeast(0L)),
    extensionTrafficMilestone = maxOf(extensionTrafficMilestone, milestone),
)

fun TrafficSyncState.withReportedDisconnect(connectionId: String?): TrafficSyncState {
    // Null, empty or whitespace-only ids leave the state unchanged.
    val normalizedConnectionId = connectionId?.trim()?.takeIf { it.isNotEmpty() } ?: return this
    if (normalizedConnectionId in reportedDisconnectConnectionIds) {
        return this
    }
    // Appends the new id and keeps only the newest 32, so the oldest id is dropped first.
    return copy(
        reportedDisconnectConnectionIds = (reportedDisconnectConnectionIds + normalizedConnectionId)
            .takeLast(MAX_REPORTED_DISCONNECT_CONNECTIONS),
    )
}

fun TrafficSyncState.withStagedPendingDisconnect(
    report: PendingTrafficDisconnectReport,
): TrafficSyncState {
    // Staging is idempotent per disconnectEventId.
    val alreadyStaged = pendingDisconnectReports.any { pendingReport ->
        pendingReport.disconnectEventId == report.disconnectEventId
    }
    if (alreadyStaged) {
        return this
    }

    // Reports outside the free quota are queued without touching shadow usage or milestones.
    if (!report.countsTowardFreeQuota) {
        return copy(
            pendingDisconnectReports = pendingDisconnectReports + report,
        )
    }

    val derivedShadowUpdate = deriveTunnelTrafficShadowUpdate(
        state = this,
        sessionBytes = report.totalBytes,
    )
    // Without earlier pending quota reports, build on the last known cached usage.
    val optimisticUsed = if (!hasPendingQuotaReports) {
        // For example, with cached usage 50, shadow 40 and a 10-byte report, the result is max(40,
        // 60) = 60.
        maxOf(shadowTrafficUsed, cachedTrafficUsed.saturatedAdd(report.totalBytes))
    } else {
        shadowTrafficUsed.saturatedAdd(report.totalBytes)
    }
    return withExtensionShadow(
        sessionBytes = derivedShadowUpdate.sessionBytes,
        milestone = derivedShadowUpdate.milestone,
    ).copy(
        shadowTrafficUsed = maxOf(shadowTrafficUsed, optimisticUsed),
        pendingDisconnectReports = pendingDisconnectReports + report,
    )
}

/**
 * Non-positive addends are ignored, and sums that would overflow clamp to Long.MAX_VALUE. For
 * example, (Long.MAX_VALUE - 5).saturatedAdd(10) gives Long.MAX_VALUE.
 */
internal fun Long.saturatedAdd(other: Long): Long = when {
    other <= 0L -> this
    this > Long.MAX_VALUE - other -> Long.MAX_VALUE
    else -> this + other
}
