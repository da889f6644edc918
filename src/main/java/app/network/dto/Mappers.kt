/*
 * Turns decoded network DTOs into app model objects, checking and normalizing fields along the
 * way. Most mappers trim strings down to null, treat nullable booleans as false unless they are
 * explicitly true, and clamp or drop numbers outside accepted ranges. toServerList does the most
 * work: it maps each server group, filters the free shared section, then builds the auto-connect,
 * acceptance and auto-select plans. Each of these plans, like the heartbeat quality probe, is
 * discarded whole when any field fails. Shared helpers such as trimToNull, parseIsoMillis,
 * toTrafficSettings and toNetworkAccess are reused by several mappers.
 */
package app.network.dto

import app.model.AppNotification
import app.model.AuthoritativeAccessSnapshot
import app.model.AutoSelectCandidate
import app.model.AutoSelectParallelProbe
import app.model.AutoSelectPlan
import app.model.AutoSelectProbe
import app.model.CommunicationPreferences
import app.model.ConnectReportSummary
import app.model.DedicatedNode
import app.model.DedicatedNodeHealth
import app.model.EmailCodeDispatch
import app.model.GrantRecord
import app.model.GroupedServer
import app.model.GroupedServerSnapshot
import app.model.GrowthConnectionChallenge
import app.model.GrowthConversion
import app.model.GrowthGrant
import app.model.GrowthMutationResult
import app.model.GrowthPendingAttempt
import app.model.GrowthReactivation
import app.model.GrowthReactivationOffer
import app.model.GrowthReferral
import app.model.GrowthStatus
import app.model.MessageAction
import app.model.NetworkAccess
import app.model.NodeStatus
import app.model.NotificationSource
import app.model.NotificationType
import app.model.OutboundType
import app.model.PromoGrant
import app.model.PromoRedeemResult
import app.model.RevenueCatBindResult
import app.model.RewardedAdInfo
import app.model.RoutingTemplate
import app.model.RoutingTemplateRule
import app.model.ServerCapabilities
import app.model.ServerConfig
import app.model.ServerDisplay
import app.model.ServerDisplayLocation
import app.model.ServerDisplayNaming
import app.model.ServerDisplayReliability
import app.model.ServerProtocolEntry
import app.model.ServerQuality
import app.model.SharedNodeAcceptanceSession
import app.model.SharedNodeAutoConnect
import app.model.SharedNodeAutoConnectCandidate
import app.model.SharedNodeQualityProbe
import app.model.TrafficStateSnapshot
import app.model.parseMessageAction
import app.model.parseTimestampMillis
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import java.time.OffsetDateTime
import java.util.Locale
import java.util.UUID

/**
 * Skips unknown keys so extra server fields do not fail decoding; toServerList uses it to decode
 * the raw autoSelect element into AutoSelectPlanDto.
 */
val jsonCodec = Json { ignoreUnknownKeys = true }

// Looks the field up at the top level first, then inside a nested "user" object.
fun JsonObject?.toSingleEntryMap(fieldName: String): Map<String, String> {
    // The nested "user" object is consulted only when the key is absent at the top level; a
    // top-level key holding JSON null still stops the lookup there.
    val element = this?.get(fieldName) ?: (this?.get("user") as? JsonObject)?.get(fieldName)
    // Only a JSON string counts: numbers, booleans, objects, JSON null and whitespace-only strings
    // all yield an empty map, e.g. {"user":{"code":" X1 "}} with fieldName "code" gives
    // {"code":"X1"}.
    val primitive = element as? JsonPrimitive
    val value = primitive
        ?.takeIf { it.isString }
        ?.content
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: return emptyMap()
    return mapOf(fieldName to value)
}

/**
 * collectUrls scans these keys in this order, which fixes the order of explicit URLs in its
 * result.
 */
val endpointKeys = listOf("url", "https_url", "http_url", "endpoint")

// Explicit URL keys first, then a URL built from host/port/scheme, then nested values.
fun JsonElement.collectUrls(): List<String> {
    // Results are not deduplicated; a URL under "url" is added once by the key pass and again when
    // the nested pass revisits that same primitive value.
    val urls = mutableListOf<String>()
    when (this) {
        is JsonObject -> {
            endpointKeys.forEach { key ->
                val value = ((get(key) as? JsonPrimitive)?.contentOrNull)?.trim().orEmpty()
                if (value.isHttpUrl()) urls.add(value)
            }
            val host = ((get("host") as? JsonPrimitive)?.contentOrNull)?.trim().orEmpty()
            // A port that is missing or not an integer skips the composed URL entirely, even if a
            // host is present.
            val port = (get("port") as? JsonPrimitive)?.intOrNull
            if (host.isNotEmpty() && port != null) {
                val scheme = ((get("scheme") as? JsonPrimitive)?.contentOrNull)?.trim()?.takeIf { it.isNotEmpty() } ?: "https"
                val composed = "$scheme://$host:$port"
                if (composed.isHttpUrl()) urls.add(composed)
            }
            // Every value is descended, so URLs in arbitrarily deep objects are found, after this
            // object's own keys.
            values.forEach { nested ->
                urls.addAll(nested.collectUrls())
            }
        }
        is JsonArray -> {
            forEach { nested ->
                urls.addAll(nested.collectUrls())
            }
        }
        is JsonPrimitive -> {
            // A bare primitive is kept only when its trimmed text starts with an http or https
            // scheme.
            val value = contentOrNull?.trim()
            if (value != null && value.isHttpUrl()) {
                urls.add(value)
            }
        }
    }
    return urls
}

/**
 * Only an unquoted JSON true passes; the string "true", the number 1 and null all give false.
 */
fun JsonElement?.isTrueValue(): Boolean {
    val primitive = this as? JsonPrimitive ?: return false
    return !primitive.isString && primitive.content == "true"
}

fun String.isHttpUrl(): Boolean {
    val lower = lowercase(Locale.ROOT)
    return lower.startsWith("https://") || lower.startsWith("http://")
}

/**
 * Collapses null, empty and whitespace-only input to null and otherwise returns the trimmed text.
 */
fun String?.trimToNull(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Besides ignoring unknown keys, accepts relaxed JSON syntax such as unquoted strings.
 */
val lenientJsonCodec = Json {
    ignoreUnknownKeys = true
    isLenient = true
}

/**
 * Keeps only an unquoted number within [0, 1] inclusive: 0.5 gives 0.5, 1.5 gives null, and the
 * string "0.5" gives null.
 */
fun JsonElement?.toUnitInterval(): Double? {
    val primitive = this as? JsonPrimitive ?: return null
    if (primitive.isString) return null
    val value = primitive.content.toDoubleOrNull() ?: return null
    return value.takeIf { it in 0.0..1.0 }
}

/**
 * Absent features fall back to a default NetworkAccess, while absent traffic stays null.
 */
fun SessionUserDto.toSettings(): AuthoritativeAccessSnapshot =
    AuthoritativeAccessSnapshot(
        traffic = traffic?.toTrafficSettings(),
        features = features?.toNetworkAccess() ?: NetworkAccess()
    )

/**
 * Flags are true only when explicitly true; blank strings become null rather than empty.
 */
fun RevenueCatBindResultDto.toAuthInfo(): RevenueCatBindResult =
    RevenueCatBindResult(
        created = created == true,
        hasEmail = hasEmail == true,
        token = token.trimToNull(),
        email = email.trimToNull(),
        errorCode = errorCode.trimToNull()
    )

/**
 * Category is matched case-insensitively; unknown or null categories map to SYSTEM, the same as
 * "system".
 */
fun AnnouncementDto.toNotice(): AppNotification =
    when (category?.lowercase(Locale.ROOT)) {
        "system" -> NotificationType.SYSTEM
        "update" -> NotificationType.SYSTEM_UPDATE
        "promotion" -> NotificationType.PROMOTION
        "news" -> NotificationType.NEWS
        "incident" -> NotificationType.INCIDENT
        else -> NotificationType.SYSTEM
    }.let { type ->
        AppNotification(
            id = id,
            type = type,
            title = title,
            body = body,
            createdAtEpochMs = runCatching {
                // Both a blank value and a parse failure fall back to the current time;
                // OffsetDateTime.parse needs an ISO-8601 value with an offset, so a value without
                // one also gets now.
                if (createdAt.isNullOrBlank()) System.currentTimeMillis() else OffsetDateTime.parse(createdAt).toInstant().toEpochMilli()
            }.getOrDefault(System.currentTimeMillis()),
            isRead = isRead,
            source = NotificationSource.REMOTE,
            bigImageUrl = bigImageUrl,
            bulletLines = bulletLines,
            actionType = action?.type,
            actionPayload = action?.payload,
            actionLabel = action?.label
        )
    }

fun EmailCodeDispatchDto.toExpiry(): EmailCodeDispatch =
    EmailCodeDispatch(
        requestId,
        retryAfterSeconds,
        // Large values are an epoch second, small ones a lifetime in seconds from now.
        expiresAtEpochMs = expiresAt?.let { value ->
            val now = System.currentTimeMillis()
            // Values at or above 1_000_000_000 are treated as absolute seconds, e.g. 2_000_000_000
            // becomes 2_000_000_000_000 ms, while 300 becomes now plus 300_000 ms.
            if (value >= 1_000_000_000L) {
                value * 1000L
            } else {
                now + value * 1000L
            }
        }
    )

/**
 * includeFreeShared gates three things: groups in the "free_shared" display section, the whole
 * auto-connect plan, and an auto-select plan whose pool is free_shared.
 */
fun ServerGroupsResponseDto.toServerList(
    includeFreeShared: Boolean
): GroupedServerSnapshot {
    // Groups map positionally, so argument order must match GroupedServer's constructor. Backup
    // country codes are trimmed, blanks dropped, deduplicated and capped at five. After mapping,
    // groups in the free_shared section are removed unless includeFreeShared is set.
    val servers = items.map { group ->
        GroupedServer(
            group.key,
            group.countryCode,
            group.titles,
            group.quality,
            group.status,
            group.trackingId,
            group.expiresAt,
            group.sortOrder,
            group.score,
            group.isDedicated == true,
            group.lockedReason.trimToNull(),
            group.requiresRealName == true,
            group.metrics?.let {
                ServerQuality(
                    latencyMs = it.latencyMs,
                    jitterMs = it.jitterMs,
                    packetLossPct = it.packetLossPct,
                    grade = it.grade
                )
            },
            group.capabilities?.let {
                ServerCapabilities(
                    strictSpeedEnabled = it.strictSpeedEnabled,
                    allowsManualEndpointTesting = it.allowsManualEndpointTesting,
                    hidesServerAddress = it.hidesServerAddress
                )
            },
            group.parentKey ?: group.key,
            group.display?.let { display ->
                ServerDisplay(
                    display.sortOrder,
                    display.sectionKey,
                    display.sectionTitle,
                    display.badge,
                    display.subtitle,
                    display.iconUrl,
                    display.naming?.let { naming ->
                        ServerDisplayNaming(naming.title, naming.subtitle, naming.shortName, naming.flag, naming.tag)
                    },
                    display.location?.let { location ->
                        ServerDisplayLocation(location.city, location.region, location.country, location.timezone, location.distanceKm)
                    },
                    display.reliability?.let { reliability ->
                        ServerDisplayReliability(
                            reliability.level,
                            reliability.degraded == true,
                            reliability.message,
                            reliability.detail,
                            reliability.updatedAt
                        )
                    }
                )
            },
            group.protocols.mapNotNull { node ->
                val trackingId = node.trackingId.trimToNull() ?: return@mapNotNull null
                // Protocol entries without a non-blank trackingId were dropped just above; the
                // kept id is the trimmed one.
                ServerProtocolEntry(
                    node.weight,
                    node.key,
                    trackingId,
                    node.status,
                    node.config?.toServerConfig()
                )
            },
            (group.backupCountryCodes ?: emptyList())
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()
                .take(5)
        )
    }.filter { includeFreeShared || it.display?.sectionKey != "free_shared" }
    // Built only when free shared servers are included and the config is version 1; each
    // return@run null discards the whole plan, never a single field.
    val sharedNodeAutoConnect = run {
        val config = autoConnect?.takeIf { includeFreeShared } ?: return@run null
        if (config.version != 1) return@run null
        val timeoutMs = config.timeoutMs?.takeIf { it > 0L } ?: return@run null
        // Timing rules: timeout above 0, grace within [0, timeout], probe timeout and retry delay
        // within [1, timeout]. For example, timeout 5000 with grace 6000 yields no plan.
        val graceMs = config.graceMs?.takeIf { it in 0L..timeoutMs } ?: return@run null
        val probeTimeoutMs = config.probeTimeoutMs?.takeIf { it in 1L..timeoutMs } ?: return@run null
        val retryDelayMs = config.retryDelayMs?.takeIf { it in 1L..timeoutMs } ?: return@run null
        // Between 1 and 80 candidates are accepted; an empty list or 81 entries drops the plan.
        val rawCandidates = config.candidates?.takeIf { it.isNotEmpty() && it.size <= 80 } ?: return@run null
        // One invalid candidate rejects the whole plan.
        val candidates = rawCandidates.map { item ->
            val proxySetKey = item.proxySetKey?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
            // Country codes are trimmed and uppercased, then must be exactly two ASCII letters: "
            // de " becomes "DE", while "DEU" drops the plan.
            val countryCode = item.countryCode?.trim()?.uppercase(Locale.ROOT)
                ?.takeIf { Regex("[A-Z]{2}").matches(it) } ?: return@run null
            // Priority must lie in 1..999; a missing, zero or larger value drops the plan.
            val priority = item.priority?.takeIf { it in 1..999 } ?: return@run null
            val nodeId = item.nodeId?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
            SharedNodeAutoConnectCandidate(priority, proxySetKey, countryCode, nodeId)
        }
        // Priorities must be unique, so two candidates both at priority 10 discard the whole plan.
        if (candidates.map { it.priority }.distinct().size != candidates.size) return@run null
        SharedNodeAutoConnect(1, timeoutMs, graceMs, probeTimeoutMs, retryDelayMs, candidates)
    }
    // Validated regardless of includeFreeShared; any missing or malformed field yields no session.
    val acceptanceSession = run {
        val session = acceptance ?: return@run null
        val sessionId = session.sessionId?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
        val expiresAt = session.expiresAt?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
        val tokenHash = session.tokenHash?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
        // Round-tripping through UUID yields the canonical lowercase form, so an uppercase id is
        // stored lowercased and unparsable ids drop the session.
        val normalizedSessionId = runCatching { UUID.fromString(sessionId).toString() }.getOrNull()
            ?: return@run null
        // expiresAt is only checked to parse with an offset; the original trimmed string is what
        // gets stored.
        if (runCatching { OffsetDateTime.parse(expiresAt) }.isFailure) return@run null
        // The hash must be exactly 64 hex characters and is stored lowercased.
        if (!Regex("[0-9a-fA-F]{64}").matches(tokenHash)) return@run null
        SharedNodeAcceptanceSession(normalizedSessionId, expiresAt, tokenHash.lowercase(Locale.ROOT))
    }
    // The raw element is decoded here, so a malformed autoSelect yields a null plan instead of
    // failing the whole response.
    val autoSelectPlan = autoSelect?.let { element ->
        val plan = run {
            val dto = runCatching { jsonCodec.decodeFromJsonElement(AutoSelectPlanDto.serializer(), element) }
                .getOrNull() ?: return@run null
            if (dto.version != 1) return@run null
            val pool = dto.pool ?: return@run null
            // The pool sets the candidate cap, 20 for independent and 80 for free_shared; any
            // other pool name drops the plan.
            val maxCandidates = when (pool) {
                "independent" -> 20
                "free_shared" -> 80
                else -> return@run null
            }
            // Same timing rules as auto-connect, plus a cache TTL above 0, concurrency above 0 and
            // a parallel probe timeout within [1, timeout].
            val timeoutMs = dto.timeoutMs?.takeIf { it > 0L } ?: return@run null
            val graceMs = dto.graceMs?.takeIf { it in 0L..timeoutMs } ?: return@run null
            val cacheTtlMs = dto.cacheTtlMs?.takeIf { it > 0L } ?: return@run null
            val probeTimeoutMs = dto.probeTimeoutMs?.takeIf { it in 1L..timeoutMs } ?: return@run null
            val parallelProbe = dto.parallelProbe ?: return@run null
            val concurrency = parallelProbe.concurrency?.takeIf { it > 0 } ?: return@run null
            val parallelTimeoutMs = parallelProbe.timeoutMs?.takeIf { it in 1L..timeoutMs } ?: return@run null
            val rawCandidates = dto.candidates?.takeIf { it.isNotEmpty() && it.size <= maxCandidates }
                ?: return@run null
            // One invalid candidate rejects the whole plan.
            val candidates = rawCandidates.map { item ->
                val proxySetKey = item.proxySetKey?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
                val airportKey = item.airportKey?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
                val countryCode = item.countryCode?.trim()?.uppercase(Locale.ROOT)
                    ?.takeIf { Regex("[A-Z]{2}").matches(it) } ?: return@run null
                val nodeId = item.nodeId?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
                // The endpoint is optional, but if present with a blank host or a port outside
                // 1..65535, return@run discards the entire plan, not just the endpoint.
                val endpoint = item.endpoint?.let { endpoint ->
                    val host = endpoint.host?.trim()?.takeIf { it.isNotEmpty() } ?: return@run null
                    val port = endpoint.port?.takeIf { it in 1..65535 } ?: return@run null
                    AutoSelectProbe(host, port)
                }
                AutoSelectCandidate(proxySetKey, airportKey, countryCode, nodeId, endpoint)
            }
            // proxySetKey must be unique across candidates; a repeat drops the plan.
            if (candidates.map { it.proxySetKey }.distinct().size != candidates.size) return@run null
            AutoSelectPlan(
                1,
                pool,
                timeoutMs,
                graceMs,
                cacheTtlMs,
                probeTimeoutMs,
                AutoSelectParallelProbe(concurrency, parallelTimeoutMs),
                candidates
            )
        }
        // A valid free_shared plan is discarded afterwards when free shared is excluded;
        // independent plans are kept either way.
        plan?.takeUnless { it.pool == "free_shared" && !includeFreeShared }
    }
    // Absent features fall back to a default NetworkAccess.
    return GroupedServerSnapshot(
        servers = servers,
        features = features?.toNetworkAccess() ?: NetworkAccess(),
        autoConnect = sharedNodeAutoConnect,
        acceptance = acceptanceSession,
        autoSelect = autoSelectPlan
    )
}

/**
 * Booleans are true only when explicitly true; the numeric limits pass through unchanged,
 * including null.
 */
fun FeatureSwitchesDto.toNetworkAccess(): NetworkAccess =
    NetworkAccess(
        unlimitedTraffic = unlimitedTraffic == true,
        trafficResetHours = trafficResetHours,
        trafficTotalLimitMb = trafficTotalLimitMb,
        supportsRewardedAd = supportsRewardedAd == true,
        supportsIndependentRouting = supportsIndependentRouting == true,
        requiresUpgrade = requiresUpgrade == true
    )

/**
 * A full status object wins outright; otherwise a GrowthStatus is synthesized only when conversion
 * or reactivation is present, with userStatus, referral and contact left null. Top-level traffic
 * and features are always copied into the result as well.
 */
fun RemoteConfigResponseDto.toRemoteConfig(): GrowthMutationResult {
    val growthStatus = status?.toStatus()
        ?: if (conversion == null && reactivation == null) {
            null
        } else {
            GrowthStatus(
                userStatus = null,
                conversion = conversion?.toConversion(),
                referral = null,
                reactivation = reactivation?.toRuleGroup(),
                contact = null,
                traffic = traffic?.toTrafficSettings(),
                features = features?.toNetworkAccess() ?: NetworkAccess()
            )
        }
    // Grant fields are copied without validation; a null grant stays null.
    val growthGrant = grant?.let {
        GrowthGrant(it.durationDays, it.planCode, it.tierCode, it.startsAt, it.endsAt)
    }
    return GrowthMutationResult(
        growthStatus,
        growthGrant,
        settings = traffic?.toTrafficSettings(),
        features = features?.toNetworkAccess() ?: NetworkAccess()
    )
}

/**
 * userStatus is raw JSON: only a primitive's content is kept, and an object, array or JSON null
 * becomes null.
 */
fun StatusResponseDto.toStatus(): GrowthStatus =
    GrowthStatus(
        userStatus = (userStatus as? JsonPrimitive)?.contentOrNull,
        conversion = conversion?.toConversion(),
        referral = referral?.let { referral ->
            GrowthReferral(
                code = referral.code,
                challenge = referral.challenge?.let { raw ->
                    GrowthConnectionChallenge(
                        raw.challengeId,
                        raw.challengeKind,
                        raw.code,
                        raw.nodeId,
                        raw.attempts,
                        raw.maxAttempts
                    )
                }
            )
        },
        reactivation = reactivation?.toRuleGroup(),
        contact = contact,
        traffic = traffic?.toTrafficSettings(),
        features = features?.toNetworkAccess() ?: NetworkAccess()
    )

/**
 * A non-empty configs list takes precedence; otherwise the single behaviors object is wrapped in a
 * list, and with neither the offer list is empty. Within each offer, extendDays is preferred over
 * extendDuration and eventType over triggerEvent.
 */
fun ReactivationDto.toRuleGroup(): GrowthReactivation {
    val configs = configs.orEmpty()
    val behaviorGroups = if (configs.isEmpty()) listOfNotNull(behaviors) else configs
    return GrowthReactivation(
        userId = userId,
        behaviors = behaviorGroups.map { group ->
            GrowthReactivationOffer(
                group.extendDays ?: group.extendDuration,
                group.offerId,
                group.eventType ?: group.triggerEvent,
                group.message,
                group.pushSettingJson
            )
        }
    )
}

fun HeartbeatResponseDto.toNodeStatus(expectedNodeId: String): ConnectReportSummary {
    val reportedAirportKey = airportKey.trimToNull()
    // The expected node id is trimmed before it is compared with the probe's node id below.
    val expectedNodeId = expectedNodeId.trim()
    // Status falls back to state, then to "connected" when both are absent.
    val reportedStatus = status ?: state ?: "connected"
    val heartbeatState = state?.trim()?.takeIf { it.isNotEmpty() }
    // The probe survives only if all ids are present, its path passes the checks below, and its
    // airport key matches the reported airport and its node id matches the expected node;
    // otherwise only the probe is dropped.
    val sharedNodeQualityProbe = qualityProbe
        ?.let { probe ->
            val probeId = probe.probeId.trimToNull() ?: return@let null
            val proxySetKey = probe.proxySetKey.trimToNull() ?: return@let null
            val probeAirportKey = probe.airportKey.trimToNull() ?: return@let null
            val probeNodeId = probe.nodeId.trimToNull() ?: return@let null
            val nonce = probe.nonce.trimToNull() ?: return@let null
            // Only an absolute path on the node itself: no scheme, host, query, fragment or traversal.
            val url = probe.path.trimToNull()?.takeIf { candidate ->
                candidate.startsWith('/') &&
                    !candidate.contains("://") &&
                    !candidate.startsWith("//") &&
                    !candidate.contains('\\') &&
                    !candidate.contains('#') &&
                    !candidate.contains('?') &&
                    candidate.split('/').none { segment -> segment == ".." }
            } ?: return@let null
            // A heartbeat without a reported airport key never carries a probe; "/probe/a" passes
            // the path checks, while "/a/../b" or "/x?y" drop the probe.
            if (reportedAirportKey == null || probeAirportKey != reportedAirportKey || probeNodeId != expectedNodeId) {
                return@let null
            }
            SharedNodeQualityProbe(probeId, proxySetKey, probeAirportKey, probeNodeId, nonce, url)
        }
    val boostLease = boostLease?.toBoostLease()
    // Positional arguments; the fifth is always null from this mapper.
    return ConnectReportSummary(
        reportedStatus,
        reportedAirportKey,
        sharedNodeQualityProbe,
        heartbeatState,
        null,
        boostLease
    )
}

fun DedicatedNodeDto.toServerInfo(): DedicatedNode? {
    // A blank or missing slot id means no node at all.
    val slot = slotId.trimToNull() ?: return null
    val wireStatus = status?.trim()?.lowercase(Locale.ROOT).orEmpty()
    // Status is trimmed and lowercased, then matched against wireValue; UNKNOWN is excluded from
    // matching, so empty or unrecognized values fall back to it explicitly.
    val nodeStatus = NodeStatus.entries
        .firstOrNull { it != NodeStatus.UNKNOWN && it.wireValue == wireStatus } ?: NodeStatus.UNKNOWN
    val wireHealth = health?.trim()?.lowercase(Locale.ROOT).orEmpty()
    val nodeHealth = DedicatedNodeHealth.entries
        .firstOrNull { it != DedicatedNodeHealth.UNKNOWN && it.wireValue == wireHealth } ?: DedicatedNodeHealth.UNKNOWN
    // The protocol defaults to "vless" when blank, negative counters and generation clamp to 0,
    // and countryLabel becomes an empty string rather than null.
    return DedicatedNode(
        slotId = slot,
        status = nodeStatus,
        health = nodeHealth,
        countryLabel = countryLabel?.trim().orEmpty(),
        protocol = protocol.trimToNull()?.lowercase(Locale.ROOT).orEmpty().ifEmpty { "vless" },
        serverId = serverId.trimToNull(),
        maintenanceGeneration = maintenanceGeneration?.takeIf { it >= 0 } ?: 0,
        trafficLimitBytes = trafficLimitBytes?.takeIf { it >= 0L } ?: 0L,
        trafficUsedBytes = trafficUsedBytes?.takeIf { it >= 0L } ?: 0L,
        trafficExhausted = trafficExhausted == true,
        resetPolicy = resetPolicy.trimToNull(),
        resetAt = resetAt.trimToNull(),
        gcAvailableAt = gcAvailableAt.trimToNull(),
        readinessMode = readinessMode.trimToNull()
    )
}

/**
 * rewardCode is raw JSON; only a primitive's content is kept.
 */
fun ConversionDto.toConversion(): GrowthConversion =
    GrowthConversion(
        conversionId,
        status,
        (rewardCode as? JsonPrimitive)?.contentOrNull,
        title,
        requiredDays,
        progressDays,
        expiresAt,
        ctaLabel,
        ctaUrl,
        pendingAttempt?.let {
            GrowthPendingAttempt(it.attemptId, it.provider, it.productId, it.orderId, it.state, it.createdAt)
        }
    )

/**
 * Absent placements become an empty list, the sample rate is sanitized, and a non-positive
 * expiresAt becomes null.
 */
fun RewardedAdDto.toRewardedAd(): RewardedAdInfo =
    RewardedAdInfo(
        enabled,
        dailyLimit,
        remainingToday,
        cooldownSeconds,
        provider,
        adUnitId.trimToNull(),
        placements ?: emptyList(),
        sampleRate.toSampleRate(),
        rewardLabel.trimToNull(),
        expiresAt?.takeIf { it > 0L },
        status.trimToNull()
    )

/**
 * The limit must be above 0 and usage at least 0, otherwise null; the version is parsed as ISO
 * millis and becomes null if unparsable.
 */
fun TrafficSettingsDto.toTrafficSettings(): TrafficStateSnapshot =
    TrafficStateSnapshot(
        hasUnlimitedTraffic = unlimitedTrafficFeatureEnabled,
        trafficLimitGB = trafficLimitGB?.takeIf { it > 0 },
        trafficUsedMB = trafficUsedMB?.takeIf { it >= 0 },
        trafficExhausted = trafficExhausted == true,
        trafficUnlimited = trafficUnlimited == true,
        trafficCycleResetAt = trafficCycleResetAt.trimToNull(),
        trafficSlowLimitKbps = trafficSlowLimitKbps,
        version = version.parseIsoMillis(),
        rewardedAd = rewardedAd?.toRewardedAd()
    )

/**
 * Returns null for blank or unparsable input instead of throwing, unlike toNotice, which falls
 * back to now.
 */
fun String?.parseIsoMillis(): Long? =
    this?.takeIf { it.isNotBlank() }?.let { raw ->
        runCatching { OffsetDateTime.parse(raw).toInstant().toEpochMilli() }
            .getOrNull()
    }

/**
 * Unset preferences default to in-app and push on and email off.
 */
fun CommunicationPreferencesDto.toFeatureFlags(): CommunicationPreferences =
    CommunicationPreferences(
        userId,
        email,
        allowInApp = enableInApp ?: true,
        allowSystem = enablePush ?: true,
        allowEmail = enableEmail ?: false,
        lastUpdated = version
    )

/**
 * Rule actions and the default action both map through toRouteAction, so unknown actions become
 * PROXY.
 */
fun RoutingTemplateDto.toProfileSettings(): RoutingTemplate =
    RoutingTemplate(
        id,
        name,
        description,
        ruleSetJson,
        rules.map {
            RoutingTemplateRule(
                it.tag,
                it.domainSuffixes,
                it.ipRanges,
                it.priority,
                it.description,
                it.action.toRouteAction()
            )
        },
        defaultAction.toRouteAction(),
        createdAt,
        updatedAt,
        iconUrl,
        category,
        isRecommended == true,
        isHidden == true
    )

/**
 * Case-insensitive; anything other than "direct" or "block", including null, maps to PROXY.
 */
fun String?.toRouteAction(): OutboundType =
    when (this?.lowercase(Locale.ROOT)) {
        "direct" -> OutboundType.DIRECT
        "block" -> OutboundType.BLOCK
        else -> OutboundType.PROXY
    }

fun PromoRedeemResponseDto.toPromoRedeemResult(): PromoRedeemResult {
    // Newer field names win over legacy ones (grant over legacyGrant, startsAt over startDate,
    // endsAt over endDate); a missing grant or date throws IllegalStateException.
    val grant = grant ?: legacyGrant ?: throw IllegalStateException("Promo grant payload missing.")
    val startsAt = grant.startsAt ?: grant.startDate
        ?: throw IllegalStateException("Promo grant start date missing.")
    val endsAt = grant.endsAt ?: grant.endDate
        ?: throw IllegalStateException("Promo grant end date missing.")
    // Without an explicit flag the grant is active while now lies within [start, end).
    val isActive = grant.active ?: run {
        val now = System.currentTimeMillis()
        // An unparsable start or end makes the grant inactive; with end equal to now it is also
        // inactive, since the end is exclusive.
        val startMillis = parseTimestampMillis(startsAt) ?: return@run false
        val endMillis = parseTimestampMillis(endsAt) ?: return@run false
        startMillis <= now && endMillis > now
    }
    val promoGrant = PromoGrant(
        grant.durationDays,
        grant.code,
        grant.source ?: "unknown",
        startsAt,
        endsAt,
        isActive
    )
    // A notice action that parses to NONE is stored as null.
    val record = notice?.let { notice ->
        val action = parseMessageAction(notice.action)
        GrantRecord(notice.enabled, notice.message, action.takeIf { it != MessageAction.NONE })
    }
    return PromoRedeemResult(message, promoGrant, record)
}

/**
 * Positional copy; field order must match ServerConfig's constructor exactly, or values land in
 * the wrong fields.
 */
fun ServerConfigDto.toServerConfig(): ServerConfig =
    ServerConfig(
        protocol,
        address,
        userId,
        password,
        encryption,
        flow,
        network,
        security,
        serverName,
        fingerprint,
        publicKey,
        shortId,
        allowInsecure,
        path,
        hostHeader,
        serviceName,
        alpn,
        port,
        alterId
    )

// Falls back to 0.2 unless the value is a finite rate in (0, 1].
fun Double?.toSampleRate(): Double =
    this?.takeIf { it.isFinite() && it > 0.0 && it <= 1.0 } ?: 0.2
