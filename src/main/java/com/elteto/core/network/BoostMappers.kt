/*
 * Turns boost API payloads into domain models. Each mapper trims identifiers, turns blank text
 * into null and converts ISO offset timestamps to epoch milliseconds. Values that fail simple
 * range checks are dropped or nulled. The snapshot mapper hands nested objects to the grant, ad
 * session, lease and prompts mappers. Activation and ticket mapping return null when a required
 * field is missing. Recovery objects and error bodies are decoded with one shared Json instance,
 * and decode errors there become null.
 */
package com.elteto.core.network

import com.elteto.core.model.BoostActivation
import com.elteto.core.model.BoostAdSession
import com.elteto.core.model.BoostAdSessionTicket
import com.elteto.core.model.BoostAdState
import com.elteto.core.model.BoostFirstExperience
import com.elteto.core.model.BoostGrant
import com.elteto.core.model.BoostGrantStatus
import com.elteto.core.model.BoostLease
import com.elteto.core.model.BoostPeriod
import com.elteto.core.model.BoostPrompts
import com.elteto.core.model.BoostProtocolRoute
import com.elteto.core.model.BoostRecoveryAuthorization
import com.elteto.core.model.BoostRecoveryCandidate
import com.elteto.core.model.BoostSnapshot
import java.time.OffsetDateTime
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets decoding succeed when the server adds fields, and isLenient accepts
 * relaxed JSON syntax such as unquoted string values.
 */
private val boostJson = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * Null or whitespace-only input returns null. OffsetDateTime.parse needs a zone offset, so text
 * without an offset, or any malformed text, also gives null instead of throwing.
 */
internal fun String?.boostEpochMillis(): Long? {
    val raw = this?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { OffsetDateTime.parse(raw).toInstant().toEpochMilli() }.getOrNull()
}

/**
 * Both "" and "  " count as missing, so every id, reason and code string mapped below is either
 * non-blank or null.
 */
private fun String?.cleanId(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Nullable flags count as false unless the server sent true. A period is built only when its id is
 * non-blank. Durations must be positive, while cap and cooldown accept zero. Remaining is clamped,
 * so -3 becomes 0. Queued grants without an id are skipped. Allowed node ids are trimmed, blank
 * ones dropped and duplicates removed.
 */
internal fun BoostSnapshotDto.toDomain(): BoostSnapshot = BoostSnapshot(
    policyVersion = policyVersion.cleanId(),
    serverTimeMillis = serverTime.boostEpochMillis(),
    enabled = enabled == true,
    adsEnabled = adsEnabled == true,
    period = period?.id.cleanId()?.let { periodId ->
        BoostPeriod(
            id = periodId,
            startsAtMillis = period?.startsAt.boostEpochMillis(),
            endsAtMillis = period?.endsAt.boostEpochMillis(),
            timezone = period?.timezone,
        )
    },
    paidActive = paidActive == true,
    firstExperience = BoostFirstExperience(
        eligible = firstExperience?.eligible == true,
        reason = firstExperience?.reason.cleanId(),
        durationSec = firstExperience?.durationSec?.takeIf { it > 0L },
        autoActivate = firstExperience?.autoActivate == true,
    ),
    ad = BoostAdState(
        eligible = ad?.eligible == true,
        reason = ad?.reason.cleanId(),
        durationSec = ad?.durationSec?.takeIf { it > 0L },
        dailyCap = ad?.dailyCap?.takeIf { it >= 0 },
        cooldownSec = ad?.cooldownSec?.takeIf { it >= 0L },
        regionTier = ad?.regionTier.cleanId()?.uppercase(java.util.Locale.ROOT),
        reserved = ad?.reserved,
        settled = ad?.settled,
        remaining = ad?.remaining?.coerceAtLeast(0),
        adUnitId = ad?.adUnitId.cleanId(),
        nextEligibleAtMillis = ad?.nextEligibleAt.boostEpochMillis(),
    ),
    current = current?.toDomain(),
    queued = queued.orEmpty().mapNotNull { it.toDomain() },
    pendingAdSession = pendingAdSession?.toDomain(),
    lease = lease?.toDomain(),
    prompts = prompts?.toDomain(),
    protocolMatrix = protocolMatrix.orEmpty().mapNotNull { edge ->
        val from = edge.from.cleanId()?.lowercase(java.util.Locale.ROOT) ?: return@mapNotNull null
        // Route endpoints are lowercased, so an edge from "TCP" to " udp " becomes tcp to udp. The
        // edge is dropped if either end is blank.
        val to = edge.to.cleanId()?.lowercase(java.util.Locale.ROOT) ?: return@mapNotNull null
        BoostProtocolRoute(from = from, to = to)
    },
    allowedNodeIds = allowedNodeIds.orEmpty().mapNotNull { it.cleanId() }.distinct(),
)

/**
 * A grant with a blank id returns null, which lets callers filter it out with mapNotNull. Status
 * matching ignores case and surrounding spaces. A null or unrecognised status maps to UNKNOWN
 * rather than failing.
 */
internal fun BoostGrantDto.toDomain(): BoostGrant? {
    val id = grantId.cleanId() ?: return null
    return BoostGrant(
        grantId = id,
        source = source.cleanId(),
        status = when (status?.trim()?.lowercase(java.util.Locale.ROOT)) {
            "available" -> BoostGrantStatus.AVAILABLE
            "queued" -> BoostGrantStatus.QUEUED
            "active" -> BoostGrantStatus.ACTIVE
            "expired" -> BoostGrantStatus.EXPIRED
            "revoked" -> BoostGrantStatus.REVOKED
            else -> BoostGrantStatus.UNKNOWN
        },
        durationSec = durationSec?.takeIf { it > 0L },
        periodId = periodId.cleanId(),
        availableExpiresAtMillis = availableExpiresAt.boostEpochMillis(),
        activatedAtMillis = activatedAt.boostEpochMillis(),
        expiresAtMillis = expiresAt.boostEpochMillis(),
        activationStartsTimer = activationStartsTimer,
    )
}

/**
 * A session id is required. Status stays a trimmed, lowercase string rather than an enum, so any
 * value the server sends passes through.
 */
internal fun BoostAdSessionDto.toDomain(): BoostAdSession? {
    val id = sessionId.cleanId() ?: return null
    return BoostAdSession(
        sessionId = id,
        status = status?.trim()?.lowercase(java.util.Locale.ROOT),
        periodId = periodId.cleanId(),
        expiresAtMillis = expiresAt.boostEpochMillis(),
        settleDeadlineMillis = settleDeadline.boostEpochMillis(),
        grantId = grantId.cleanId(),
    )
}

/**
 * A lease id is required. The node id here can be null, and activation mapping uses it as a
 * fallback when the server target has no node id.
 */
internal fun BoostLeaseDto.toDomain(): BoostLease? {
    val id = leaseId.cleanId() ?: return null
    return BoostLease(
        leaseId = id,
        grantId = grantId.cleanId(),
        nodeId = nodeId.cleanId(),
        status = status?.trim()?.lowercase(java.util.Locale.ROOT),
        connectionGeneration = connectionGeneration,
        activationDeadlineMillis = activationDeadline.boostEpochMillis(),
        expiresAtMillis = expiresAt.boostEpochMillis(),
    )
}

/**
 * Counts and the interval pass through without range checks. Only allowed is normalised, to false
 * when absent.
 */
internal fun BoostPromptsDto.toDomain(): BoostPrompts = BoostPrompts(
    shown = shown,
    max = max,
    minIntervalSec = minIntervalSec,
    nextAllowedAtMillis = nextAllowedAt.boostEpochMillis(),
    allowed = allowed == true,
)

/**
 * A ticket needs a session with an id plus non-blank SSV custom data and user identifier. Ad unit
 * and reward kind are optional.
 */
internal fun BoostAdSessionCreateResponseDto.toTicketOrNull(): BoostAdSessionTicket? {
    val created = adSession ?: return null
    val session = created.session?.toDomain() ?: return null
    val customData = created.ssvCustomData.cleanId() ?: return null
    val userId = created.userIdentifier.cleanId() ?: return null
    return BoostAdSessionTicket(
        session = session,
        ssvCustomData = customData,
        userIdentifier = userId,
        adUnitId = created.adUnitId.cleanId(),
        rewardKind = created.rewardKind.cleanId(),
    )
}

/**
 * Returns null when the lease, server target, port, protocol, config or
 * recovery object is missing or invalid.
 */
internal fun BoostActivationDto.toDomainOrNull(): BoostActivation? {
    val leaseValue = lease?.toDomain() ?: return null
    val targetDto = server ?: return null
    // The server target's node id is preferred, and the lease's node id is used when it is blank.
    val nodeId = targetDto.nodeId.cleanId() ?: leaseValue.nodeId ?: return null
    val host = targetDto.host.cleanId() ?: return null
    // Only valid TCP/UDP ports pass, so 0 or 70000 returns null.
    val port = targetDto.port?.takeIf { it in 1..65535 } ?: return null
    val protocol = targetDto.protocol.cleanId()?.lowercase(java.util.Locale.ROOT) ?: return null
    val config = targetDto.config?.toDomain() ?: return null
    // Only the presence of the recovery object is required. Its contents are not checked, so an
    // undecodable object still produces an activation.
    val recoveryJson = recovery ?: return null
    return BoostActivation(
        lease = leaseValue,
        nodeId = nodeId,
        host = host,
        port = port,
        protocol = protocol,
        config = config,
        recovery = recoveryJson.toRecoveryAuthorization(),
    )
}

/**
 * The raw JSON text is always kept. If decoding fails, every structured field is null and the
 * candidate list is empty.
 */
internal fun kotlinx.serialization.json.JsonObject.toRecoveryAuthorization(): BoostRecoveryAuthorization {
    val raw = toString()
    val dto = runCatching {
        boostJson.decodeFromString(BoostRecoveryDto.serializer(), raw)
    }.getOrNull()
    return BoostRecoveryAuthorization(
        rawJson = raw,
        grantId = dto?.grantId.cleanId(),
        leaseId = dto?.leaseId.cleanId(),
        connectionGeneration = dto?.connectionGeneration,
        expiresAtMillis = dto?.expiresAt.boostEpochMillis(),
        candidates = dto?.candidates.orEmpty().mapNotNull { candidate ->
            val nodeId = candidate.nodeId.cleanId() ?: return@mapNotNull null
            // A candidate is skipped if it lacks a node id, protocol, host, in-range port or
            // config, while the other candidates are kept.
            val protocol = candidate.protocol.cleanId()?.lowercase(java.util.Locale.ROOT) ?: return@mapNotNull null
            val host = candidate.host.cleanId() ?: return@mapNotNull null
            val port = candidate.port?.takeIf { it in 1..65535 } ?: return@mapNotNull null
            val config = candidate.config?.toDomain() ?: return@mapNotNull null
            BoostRecoveryCandidate(
                nodeId = nodeId,
                protocol = protocol,
                host = host,
                port = port,
                config = config,
            )
        },
    )
}

/**
 * Reads a boost snapshot from an error response body. A blank body, a decode failure or a missing
 * boost field all give null.
 */
internal fun parseBoostSnapshotFromErrorBody(rawBody: String?): BoostSnapshot? {
    if (rawBody.isNullOrBlank()) return null
    return runCatching {
        boostJson.decodeFromString(BoostStateResponseDto.serializer(), rawBody).boost?.toDomain()
    }.getOrNull()
}
