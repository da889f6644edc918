/*
 * Converts boost-related wire DTOs into app.model types, trimming strings, lower- or upper-casing
 * codes and turning timestamps into epoch milliseconds. parseTimestamp and trimToNull are the
 * shared building blocks. Each per-object mapper returns null when its identifying id is blank.
 * toPlanDto composes them into a whole BoostSnapshot, dropping invalid nested entries instead of
 * failing.
 */
package app.network.dto

import app.model.BoostAdSession
import app.model.BoostAdState
import app.model.BoostFirstExperience
import app.model.BoostGrant
import app.model.BoostLease
import app.model.BoostPeriod
import app.model.BoostPrompts
import app.model.BoostProtocolRoute
import app.model.BoostSnapshot
import app.model.GrantStatus
import java.time.OffsetDateTime
import java.util.Locale
import kotlinx.serialization.json.Json

/**
 * Json instance that skips keys not declared on the target class instead of throwing.
 */
private val lazyFormat: Json = Json { ignoreUnknownKeys = true }

/**
 * Turns an ISO-8601 timestamp with an offset into epoch milliseconds. Null, blank or unparseable
 * text gives null rather than an exception, so one malformed field never aborts a whole mapping.
 */
internal fun parseTimestamp(raw: String?): Long? {
    val text = raw?.trim().orEmpty()
    if (text.isEmpty()) return null
    return runCatching { OffsetDateTime.parse(text).toInstant().toEpochMilli() }.getOrNull()
}

/**
 * Example: " a " gives "a", while null, "" and "   " all give null.
 */
internal fun String?.trimToNull(): String? {
    val value = this?.trim().orEmpty()
    return value.ifEmpty { null }
}

/**
 * A session without a usable id becomes null. Status is trimmed and lower-cased with Locale.ROOT,
 * so the result does not depend on the device locale.
 */
internal fun app.network.dto.BoostAdSessionDto.toRouteDto(): BoostAdSession? {
    val resolvedSessionId = sessionId.trimToNull() ?: return null
    return BoostAdSession(
        sessionId = resolvedSessionId,
        status = status?.trim()?.lowercase(Locale.ROOT),
        periodId = periodId.trimToNull(),
        expiresAtMs = parseTimestamp(expiresAt),
        settleDeadlineMs = parseTimestamp(settleDeadline),
        grantId = grantId.trimToNull(),
    )
}

/**
 * Status matching ignores case and surrounding spaces, so " Active " maps to ACTIVE, while any
 * other text, null included, maps to UNKNOWN. A zero or negative duration becomes null.
 */
internal fun app.network.dto.BoostGrantDto.toTunnelDto(): BoostGrant? {
    val resolvedGrantId = grantId.trimToNull() ?: return null
    return BoostGrant(
        grantId = resolvedGrantId,
        source = source.trimToNull(),
        status = when (status?.trim()?.lowercase(Locale.ROOT)) {
            "active" -> GrantStatus.ACTIVE
            "available" -> GrantStatus.AVAILABLE
            "queued" -> GrantStatus.QUEUED
            "expired" -> GrantStatus.EXPIRED
            "revoked" -> GrantStatus.REVOKED
            else -> GrantStatus.UNKNOWN
        },
        durationSec = durationSec?.takeIf { it > 0L },
        periodId = periodId.trimToNull(),
        availableExpiresAtMs = parseTimestamp(availableExpiresAt),
        activatedAtMs = parseTimestamp(activatedAt),
        expiresAtMs = parseTimestamp(expiresAt),
        activationStartsTimer = activationStartsTimer,
    )
}

/**
 * Returns null when leaseId is blank; connectionGeneration passes through unchanged.
 */
internal fun app.network.dto.BoostLeaseDto.toAccessDto(): BoostLease? {
    val resolvedLeaseId = leaseId.trimToNull() ?: return null
    return BoostLease(
        leaseId = resolvedLeaseId,
        grantId = grantId.trimToNull(),
        nodeId = nodeId.trimToNull(),
        status = status?.trim()?.lowercase(Locale.ROOT),
        connectionGeneration = connectionGeneration,
        activationDeadlineMs = parseTimestamp(activationDeadline),
        expiresAtMs = parseTimestamp(expiresAt),
    )
}

/**
 * Nullable flags collapse to false, and a period without an id is dropped. firstExperience and ad
 * are always built, even when absent, holding false or null values. In ad, a negative remaining or
 * cooldown becomes null, settled is clamped at 0 and code is upper-cased. BoostAdState takes these
 * positionally, so the argument order must match its constructor. Queued grants without an id are
 * removed. allowedNodeIds are trimmed, blanks are dropped and duplicates are removed in first-seen
 * order, e.g. [" a","a",""] gives ["a"].
 */
fun app.network.dto.BoostSnapshotDto.toPlanDto(): BoostSnapshot {
    return BoostSnapshot(
        policyVersion = policyVersion.trimToNull(),
        serverTimeMs = parseTimestamp(serverTime),
        enabled = enabled == true,
        adsEnabled = adsEnabled == true,
        period = period?.let { dto ->
            dto.id.trimToNull()?.let { periodId ->
                BoostPeriod(
                    id = periodId,
                    startsAtMs = parseTimestamp(dto.startsAt),
                    endsAtMs = parseTimestamp(dto.endsAt),
                    timezone = dto.timezone,
                )
            }
        },
        paidActive = paidActive == true,
        firstExperience = BoostFirstExperience(
            eligible = firstExperience?.eligible == true,
            reason = firstExperience?.reason.trimToNull(),
            durationSec = firstExperience?.durationSec?.takeIf { it > 0L },
            autoActivate = firstExperience?.autoActivate == true,
        ),
        ad = BoostAdState(
            ad?.eligible == true,
            ad?.reason.trimToNull(),
            ad?.durationSec?.takeIf { it > 0L },
            ad?.remaining?.takeIf { it >= 0 },
            ad?.cooldownSec?.takeIf { it >= 0L },
            ad?.code.trimToNull()?.uppercase(Locale.ROOT),
            ad?.dailyCap,
            ad?.reserved,
            ad?.settled?.coerceAtLeast(0),
            ad?.message.trimToNull(),
            parseTimestamp(ad?.nextEligibleAt),
        ),
        current = current?.toTunnelDto(),
        queued = queued.orEmpty().mapNotNull { it.toTunnelDto() },
        pendingAdSession = pendingAdSession?.toRouteDto(),
        lease = lease?.toAccessDto(),
        prompts = prompts?.let { dto ->
            BoostPrompts(
                shown = dto.shown,
                max = dto.max,
                minIntervalSec = dto.minIntervalSec,
                nextAllowedAtMs = parseTimestamp(dto.nextAllowedAt),
                allowed = dto.allowed == true,
            )
        },
        protocolMatrix = protocolMatrix.orEmpty().mapNotNull { route ->
            val from = route.from.trimToNull()?.lowercase(Locale.ROOT) ?: return@mapNotNull null
            // A route is kept only when both ends are non-blank; both ends are lower-cased, so " X
            // " and "x" count as the same end.
            val to = route.to.trimToNull()?.lowercase(Locale.ROOT) ?: return@mapNotNull null
            BoostProtocolRoute(from, to)
        },
        allowedNodeIds = allowedNodeIds.orEmpty().mapNotNull { it.trimToNull() }.distinct(),
    )
}
