/*
 * Converts the network layer's response DTOs into domain model objects, and turns a few domain
 * events back into request DTOs. Most mappers trim strings, turn blank values into null, and count
 * a nullable boolean as true only when it is explicitly true. The nested plans are validated all
 * or nothing: auto-select, shared-node auto-connect, acceptance session and connection quality
 * probe each become null when any field is missing or out of range, so a partial plan is never
 * built. Server data is mapped in two steps. The server list first yields GroupedServer and
 * ServerProtocolEntry values. A later config response is merged over those and then converted per
 * protocol into a VpnNodeConfig. The only shared state is two immutable Json configurations and a
 * few constants.
 */
package com.elteto.core.network

import com.elteto.core.model.ApiDomainCandidate
import com.elteto.core.model.AppConfig
import com.elteto.core.model.AppNotification
import com.elteto.core.model.AuthoritativeAccessSnapshot
import com.elteto.core.model.AutoSelectCandidate
import com.elteto.core.model.AutoSelectParallelProbe
import com.elteto.core.model.AutoSelectPlan
import com.elteto.core.model.AutoSelectProbe
import com.elteto.core.model.CatalogPlan
import com.elteto.core.model.ClientReportingConfig
import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.ConnectReportSummary
import com.elteto.core.model.DiagnosticsRequest
import com.elteto.core.model.EmailCodeDispatch
import com.elteto.core.model.EntitlementSnapshot
import com.elteto.core.model.FunnelEvent
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.GrowthConnectionChallenge
import com.elteto.core.model.GrowthConversion
import com.elteto.core.model.GrowthGrant
import com.elteto.core.model.GrowthMutationResult
import com.elteto.core.model.GrowthPendingAttempt
import com.elteto.core.model.GrowthReactivation
import com.elteto.core.model.GrowthReactivationOffer
import com.elteto.core.model.GrowthReferral
import com.elteto.core.model.GrowthStatus
import com.elteto.core.model.ManagedDevice
import com.elteto.core.model.ManagedDeviceSummary
import com.elteto.core.model.Monetization
import com.elteto.core.model.MonetizationAds
import com.elteto.core.model.MonetizationLifecycle
import com.elteto.core.model.MonetizationPaywall
import com.elteto.core.model.MonetizationTriggers
import com.elteto.core.model.NetworkAccess
import com.elteto.core.model.NotificationSource
import com.elteto.core.model.NotificationType
import com.elteto.core.model.PremiumAccessSource
import com.elteto.core.model.ProfileInfo
import com.elteto.core.model.PromoActiveState
import com.elteto.core.model.PromoGrant
import com.elteto.core.model.PromoPendingSummary
import com.elteto.core.model.PromoRedeemResult
import com.elteto.core.model.PromoStatus
import com.elteto.core.model.ProtocolType
import com.elteto.core.model.ReferralBindResult
import com.elteto.core.model.ReferralClaimResult
import com.elteto.core.model.ReferralHistoryItem
import com.elteto.core.model.ReferralMilestone
import com.elteto.core.model.ReferralStatus
import com.elteto.core.model.RevenueCatBindResult
import com.elteto.core.model.RewardedAdEligibility
import com.elteto.core.model.RewardedAdInfo
import com.elteto.core.model.RewardedAdStatus
import com.elteto.core.model.RoutingTemplate
import com.elteto.core.model.RoutingTemplateOutbound
import com.elteto.core.model.RoutingTemplateRule
import com.elteto.core.model.ServerCapabilities
import com.elteto.core.model.ServerConfig
import com.elteto.core.model.ServerDisplay
import com.elteto.core.model.ServerDisplayLocation
import com.elteto.core.model.ServerDisplayNaming
import com.elteto.core.model.ServerDisplayReliability
import com.elteto.core.model.ServerProtocolEntry
import com.elteto.core.model.ServerQuality
import com.elteto.core.model.SharedNodeAcceptanceSession
import com.elteto.core.model.SharedNodeAutoConnect
import com.elteto.core.model.SharedNodeAutoConnectCandidate
import com.elteto.core.model.SharedNodeQualityProbe
import com.elteto.core.model.TrafficStateSnapshot
import com.elteto.core.model.UserSummary
import com.elteto.core.model.VpnNodeConfig
import com.elteto.core.model.WelcomeGift
import com.elteto.core.model.derivePremiumAccessSourceFromRawValue
import com.elteto.core.model.inferPromoGrantActiveState

import java.time.Instant
import java.time.OffsetDateTime
import java.util.Locale
import java.util.UUID

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * The traffic snapshot is not part of the user DTO. The caller supplies it, and it stays null when
 * the caller has none.
 */
fun UserDto.toDomain(trafficState: TrafficStateSnapshot? = null): UserSummary {
    return UserSummary(
        id = id,
        email = email,
        status = status,
        planName = planName,
        isGuest = isGuest,
        trafficUsed = trafficUsed,
        trafficLimit = trafficLimit,
        trafficState = trafficState,
    )
}

/**
 * Plans whose id is missing or blank after trimming are dropped. Product and billing period are
 * trimmed and lowercased with the root locale, so matching does not depend on the device locale.
 * After mapping, a plan is kept only if it names no product or its product equals the requested
 * one, ignoring case. For example, with product "alpha", plans tagged "ALPHA", blank or absent are
 * kept and a plan tagged "beta" is removed.
 */
fun PlanListResponseDto.toCatalogPlans(product: String = "elteto"): List<CatalogPlan> {
    return plans.mapNotNull { dto ->
        val id = dto.id?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        // A null or false preselected flag both give false. The description defaults to an empty
        // string, while the i18n maps and features are passed through unchanged.
        CatalogPlan(
            id = id,
            name = dto.name,
            product = dto.product?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() },
            appleProductId = dto.appleProductId?.trim()?.takeIf { it.isNotEmpty() },
            googleProductId = dto.googleProductId?.trim()?.takeIf { it.isNotEmpty() },
            billingPeriod = dto.billingPeriod?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() },
            preselected = dto.preselected == true,
            description = dto.description.orEmpty(),
            nameI18n = dto.nameI18n,
            descriptionI18n = dto.descriptionI18n,
            features = dto.features,
        )
    }.filter { plan ->
        plan.product.isNullOrBlank() || plan.product.equals(product, ignoreCase = true)
    }
}

/**
 * Both the rule outbounds and the default outbound go through toRoutingTemplateOutbound, so an
 * absent or unrecognised outbound value becomes PROXY. The recommended and displayHidden flags
 * count only an explicit true.
 */
fun RoutingTemplateDto.toDomain(): RoutingTemplate {
    return RoutingTemplate(
        id = id,
        name = name,
        description = description,
        icon = icon,
        rules = rules.map { it.toDomain() },
        defaultOutbound = toRoutingTemplateOutbound(defaultOutbound),
        displayName = displayName,
        displayDescription = displayDescription,
        effectSummary = effectSummary,
        iconEmoji = iconEmoji,
        recommended = recommended == true,
        displayHidden = displayHidden == true,
    )
}

/**
 * The DTO's domain and ip lists become domains and ips. The outbound tag is matched
 * case-insensitively to DIRECT or BLOCK, with everything else treated as PROXY.
 */
fun RoutingTemplateRuleDto.toDomain(): RoutingTemplateRule {
    return RoutingTemplateRule(
        type = type,
        domains = domain,
        ips = ip,
        port = port,
        network = network,
        outbound = toRoutingTemplateOutbound(outboundTag),
    )
}

/**
 * groupKey falls back to the server's own id, so a server without a group key forms a group of its
 * own. Protocol entries without a non-blank node id are dropped one by one rather than failing the
 * whole server. A blank lockedReason becomes null.
 */
fun GroupedServerDto.toDomain(): GroupedServer {
    return GroupedServer(
        id = id,
        name = name,
        nameI18n = nameI18n,
        country = country,
        city = city,
        host = host,
        status = status,
        tier = tier,
        trafficRate = trafficRate,
        locked = locked == true,
        lockedReason = lockedReason?.trim()?.takeIf { it.isNotEmpty() },
        recommended = recommended == true,
        quality = quality?.toDomain(),
        capabilities = capabilities?.toDomain(),
        groupKey = groupKey ?: id,
        display = display?.toDomain(),
        protocols = protocols.mapNotNull { it.toDomainOrNull() },
    )
}

/**
 * When freeSharedNodesEnabled is false, servers whose display category is "free_shared" are
 * removed. Servers with no display block are always kept. A missing network-access block becomes a
 * default NetworkAccess(). Auto-connect is parsed only when the flag is on. An auto-select plan is
 * discarded only when its pool is "free_shared" and the flag is off. The acceptance session is
 * parsed whatever the flag says.
 */
fun GroupedServerListResponseDto.toDomain(freeSharedNodesEnabled: Boolean): GroupedServerSnapshot =
    GroupedServerSnapshot(
        servers = servers
            .map { it.toDomain() }
            .filter { freeSharedNodesEnabled || it.display?.category != "free_shared" },
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
        autoConnect = autoConnect.takeIf { freeSharedNodesEnabled }?.toDomainOrNull(),
        acceptanceSession = acceptanceSession?.toDomainOrNull(),
        autoSelect = autoSelect
            ?.toAutoSelectPlanOrNull()
            ?.takeUnless { plan ->
                plan.pool == "free_shared" && !freeSharedNodesEnabled
            },
    )

/**
 * This decoder is used only for the raw auto-select element. Ignoring unknown keys lets the server
 * add fields without breaking decoding, while every other decoding rule stays at the library
 * defaults.
 */
private val autoSelectPlanJson = Json {
    ignoreUnknownKeys = true
}

private fun JsonElement.toAutoSelectPlanOrNull(): AutoSelectPlan? =
    runCatching {
        autoSelectPlanJson.decodeFromJsonElement(AutoSelectPlanDto.serializer(), this)
    }.getOrNull()?.toDomainOrNull()

/**
 * Validation is all or nothing: any missing or out-of-range field returns null for the whole plan.
 * Only schema version 1 is accepted, and the result always carries 1.
 */
private fun AutoSelectPlanDto.toDomainOrNull(): AutoSelectPlan? {
    if (schemaVersion != 1) return null
    // The pool sets the maximum number of candidates: 20 for "independent" and 80 for
    // "free_shared". Any other pool value, including null, rejects the plan.
    val poolMax = when (pool) {
        "independent" -> 20
        "free_shared" -> 80
        else -> return null
    }
    // The total budget must be positive. The soft notice may be anywhere from 0 to the total,
    // inclusive. For example, a total of 10000 with a soft notice of 12000 returns null.
    val total = totalBudgetMillis?.takeIf { it > 0L } ?: return null
    val softNotice = softNoticeMillis?.takeIf { it in 0..total } ?: return null
    // The per-attempt timeout only has to be positive here and is not capped by the total budget,
    // unlike the shared-node auto-connect rules below.
    val attempt = perAttemptTimeoutMillis?.takeIf { it > 0L } ?: return null
    // The minimum remaining time must lie between 1 and the total budget, inclusive, so a zero
    // value rejects the plan.
    val minRemaining = minRemainingToStartMillis
        ?.takeIf { it in 1..total } ?: return null
    // The parallel-probe block is required. Its count must be positive and its timeout must be
    // between 1 and the total budget.
    val probe = parallelProbe ?: return null
    val probeCount = probe.count?.takeIf { it > 0 } ?: return null
    val probeTimeout = probe.timeoutMillis
        ?.takeIf { it in 1..total } ?: return null
    // The candidate list must be non-empty and no longer than the pool's cap. For example, 21
    // candidates in the "independent" pool return null.
    val planCandidates = candidates
        ?.takeIf { it.isNotEmpty() && it.size <= poolMax }
        ?: return null
    val mappedCandidates = buildList(planCandidates.size) {
        planCandidates.forEach { candidate ->
            add(candidate.toDomainOrNull() ?: return null)
        }
    }
    // Node ids must be unique. For ids [a, b, a], distinct gives 2 against a size of 3, so the
    // plan is rejected.
    if (mappedCandidates.map { it.nodeId }.distinct().size != mappedCandidates.size) return null
    return AutoSelectPlan(
        schemaVersion = 1,
        pool = pool ?: return null,
        totalBudgetMillis = total,
        softNoticeMillis = softNotice,
        perAttemptTimeoutMillis = attempt,
        minRemainingToStartMillis = minRemaining,
        parallelProbe = AutoSelectParallelProbe(
            count = probeCount,
            timeoutMillis = probeTimeout,
        ),
        candidates = mappedCandidates,
    )
}

/**
 * Node id, server id, country code and display name must each be non-blank after trimming. The
 * country code is also uppercased with the root locale and must match the pattern. The probe is
 * optional, but when present its host must be non-blank and its port must be in 1..65535. The
 * `return null` inside the probe's let block returns from this function, so a bad probe rejects
 * the candidate rather than just dropping the probe.
 */
private fun AutoSelectCandidateDto.toDomainOrNull(): AutoSelectCandidate? {
    val mappedNodeId = nodeId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val mappedServerId = serverId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val mappedCountry = countryCode?.trim()?.uppercase(Locale.ROOT)
        ?.takeIf { Regex("").matches(it) }
            ?: return null
    val mappedDisplayName = displayName?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val mappedProbe = probe?.let { dto ->
        AutoSelectProbe(
            host = dto.host?.trim()?.takeIf { it.isNotEmpty() } ?: return null,
            port = dto.port?.takeIf { it in 1..65_535 } ?: return null,
        )
    }
    return AutoSelectCandidate(
        nodeId = mappedNodeId,
        serverId = mappedServerId,
        countryCode = mappedCountry,
        displayName = mappedDisplayName,
        probe = mappedProbe,
    )
}

/**
 * Id, expiry and digest are all required and must be non-blank after trimming. Each is then
 * checked in its own way: the id as a UUID, the expiry as an offset date-time, and the digest
 * against the pattern.
 */
private fun SharedNodeAcceptanceSessionDto.toDomainOrNull(): SharedNodeAcceptanceSession? {
    val mappedId = id?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val mappedExpiresAt = expiresAt?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val mappedDigest = snapshotDigest?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // The id is stored in the form produced by UUID.toString, which is lowercase hex with hyphens.
    // An uppercase id from the server is therefore normalised, and anything that does not parse as
    // a UUID rejects the session.
    val canonicalId = runCatching { UUID.fromString(mappedId).toString() }.getOrNull() ?: return null
    // The parse only checks the expiry. Its result is discarded, and the trimmed original string
    // is stored unchanged.
    runCatching { OffsetDateTime.parse(mappedExpiresAt) }.getOrElse { return null }
    // After matching the pattern, the digest is stored lowercased, so callers always compare
    // against a single case.
    if (!Regex("").matches(mappedDigest)) return null
    return SharedNodeAcceptanceSession(
        id = canonicalId,
        expiresAt = mappedExpiresAt,
        snapshotDigest = mappedDigest.lowercase(Locale.ROOT),
    )
}

/**
 * These are the same budget rules as the auto-select plan, with four differences. There is no
 * pool. The candidate cap is fixed at 80. The per-attempt timeout must also lie within the total
 * budget. No parallel-probe block is required.
 */
private fun SharedNodeAutoConnectDto.toDomainOrNull(): SharedNodeAutoConnect? {
    if (schemaVersion != 1) return null
    val total = totalBudgetMillis?.takeIf { it > 0L } ?: return null
    val softNotice = softNoticeMillis?.takeIf { it in 0..total } ?: return null
    val perAttempt = perAttemptTimeoutMillis?.takeIf { it in 1..total } ?: return null
    val minRemaining = minRemainingToStartMillis?.takeIf { it in 1..total } ?: return null
    val sourceCandidates = candidates?.takeIf { it.isNotEmpty() && it.size <= 80 } ?: return null
    val mappedCandidates = buildList(sourceCandidates.size) {
        // This is a non-local return through the inline buildList and forEach: one invalid
        // candidate makes the whole auto-connect config null.
        sourceCandidates.forEach { candidate -> add(candidate.toDomainOrNull() ?: return null) }
    }
    // A duplicate node id among the candidates rejects the config, just as it does for the
    // auto-select plan.
    if (mappedCandidates.map { it.nodeId }.distinct().size != mappedCandidates.size) return null
    return SharedNodeAutoConnect(
        schemaVersion = 1,
        totalBudgetMillis = total,
        softNoticeMillis = softNotice,
        perAttemptTimeoutMillis = perAttempt,
        minRemainingToStartMillis = minRemaining,
        candidates = mappedCandidates,
    )
}

/**
 * Every field is required. The country code is uppercased and pattern-checked, and the display
 * index must be between 1 and 999 inclusive, so 0 or 1000 rejects the candidate.
 */
private fun SharedNodeAutoConnectCandidateDto.toDomainOrNull(): SharedNodeAutoConnectCandidate? {
    val mappedNodeId = nodeId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val mappedCountry = countryCode?.trim()?.uppercase(Locale.ROOT)
        ?.takeIf { it.matches(Regex("")) } ?: return null
    val mappedIndex = displayIndex?.takeIf { it in 1..999 } ?: return null
    val mappedDisplayName = displayName?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return SharedNodeAutoConnectCandidate(
        nodeId = mappedNodeId,
        countryCode = mappedCountry,
        displayIndex = mappedIndex,
        displayName = mappedDisplayName,
    )
}

/**
 * Each permission flag is true only when the server sent an explicit true, so a missing field
 * denies access. Mode and reason pass through untouched.
 */
fun NetworkAccessDto.toDomain(): NetworkAccess {
    return NetworkAccess(
        allowed = allowed == true,
        mode = mode,
        reason = reason,
        independentNodesAllowed = independentNodesAllowed == true,
        sharedNodesAllowed = sharedNodesAllowed == true,
        upgradePromptRequired = upgradePromptRequired == true,
    )
}

/**
 * Top-level display fields are copied as they are. The location, naming and reliability blocks are
 * mapped only when present and otherwise stay null.
 */
fun ServerDisplayDto.toDomain(): ServerDisplay {
    return ServerDisplay(
        schemaVersion = schemaVersion,
        category = category,
        infrastructure = infrastructure,
        accessLevel = accessLevel,
        sectionKey = sectionKey,
        sectionTitle = sectionTitle,
        location = location?.toDomain(),
        naming = naming?.toDomain(),
        reliability = reliability?.toDomain(),
    )
}

private fun ServerDisplayLocationDto.toDomain(): ServerDisplayLocation {
    return ServerDisplayLocation(
        countryCode = countryCode,
        city = city,
        cityLocalized = cityLocalized,
        precision = precision,
        primaryText = primaryText,
    )
}

private fun ServerDisplayNamingDto.toDomain(): ServerDisplayNaming {
    return ServerDisplayNaming(
        prefix = prefix,
        index = index,
        indexKind = indexKind,
        shortName = shortName,
        fullName = fullName,
    )
}

/**
 * The notice is treated as required only when noticeRequired is explicitly true. The code, title
 * and message are copied without checks.
 */
private fun ServerDisplayReliabilityDto.toDomain(): ServerDisplayReliability {
    return ServerDisplayReliability(
        level = level,
        noticeRequired = noticeRequired == true,
        noticeCode = noticeCode,
        title = title,
        message = message,
    )
}

/**
 * An entry without a non-blank node id returns null, and the server mapper then drops it. The
 * nested config is mapped only when present.
 */
private fun ServerProtocolEntryDto.toDomainOrNull(): ServerProtocolEntry? {
    val mappedNodeId = nodeId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return ServerProtocolEntry(
        protocol = protocol,
        nodeId = mappedNodeId,
        port = port,
        status = status,
        config = config?.toDomain(),
    )
}

fun ServerConfigDto.toDomain(): ServerConfig {
    return ServerConfig(
        uuid = uuid,
        publicKey = publicKey,
        shortId = shortId,
        sni = sni,
        dns = dns,
        flow = flow,
        security = security,
        fingerprint = fingerprint,
        privateKey = privateKey,
        address = address,
        presharedKey = presharedKey,
        password = password,
        insecure = insecure,
        obfs = obfs,
        obfsPassword = obfsPassword,
    )
}

/**
 * The capability values are copied without defaults, so absent capabilities stay as the DTO holds
 * them.
 */
fun ServerCapabilitiesDto.toDomain(): ServerCapabilities {
    return ServerCapabilities(
        fullRouting = fullRouting,
        udpProxy = udpProxy,
        quicProxy = quicProxy,
    )
}

/**
 * The quality metrics are copied without range checks.
 */
fun ServerQualityDto.toDomain(): ServerQuality {
    return ServerQuality(
        latencyMs = latencyMs,
        load = load,
        score = score,
        uptimePercent = uptimePercent,
    )
}

/**
 * When the server sends no message, the message falls back to the raw status and then to
 * "connected". The separate status field, by contrast, is trimmed and becomes null when blank.
 */
fun ConnectResponseDto.toDomain(expectedNodeId: String): ConnectReportSummary {
    // The connection id may end up null here. In that case any quality probe is discarded, because
    // the probe has to match a known connection id.
    val normalizedConnectionId = normalizedRequiredValue(connectionId)
    val normalizedExpectedNodeId = expectedNodeId.trim()
    return ConnectReportSummary(
        message = message ?: status ?: "connected",
        connectionId = normalizedConnectionId,
        status = status?.trim()?.takeIf { it.isNotEmpty() },
        boostLease = boostLease?.toDomain(),
        qualityProbe = qualityProbe?.toDomainOrNull(
            expectedConnectionId = normalizedConnectionId,
            expectedNodeId = normalizedExpectedNodeId,
        ),
    )
}

/**
 * A quality probe is kept only when all six fields are present after trimming and its endpoint
 * passes the relative-path check. Its connection id and node id must also equal the connect
 * response's id and the expected node id, both compared after trimming. For example, an expected
 * node " n1 " is trimmed to "n1" and matches a probe node "n1".
 */
private fun SharedNodeQualityProbeDto.toDomainOrNull(
    expectedConnectionId: String?,
    expectedNodeId: String,
): SharedNodeQualityProbe? {
    val normalizedToken = normalizedRequiredValue(token) ?: return null
    val normalizedExpiresAt = normalizedRequiredValue(expiresAt) ?: return null
    val normalizedConnectionId = normalizedRequiredValue(connectionId) ?: return null
    val normalizedNodeId = normalizedRequiredValue(nodeId) ?: return null
    val normalizedFingerprint = normalizedRequiredValue(configFingerprint) ?: return null
    val normalizedEndpoint = normalizedRelativeEndpoint(endpoint) ?: return null
    // A null expected connection id always rejects the probe, even though every field of the probe
    // itself is valid.
    if (
        expectedConnectionId == null ||
        normalizedConnectionId != expectedConnectionId ||
        normalizedNodeId != expectedNodeId
    ) {
        return null
    }
    return SharedNodeQualityProbe(
        token = normalizedToken,
        expiresAt = normalizedExpiresAt,
        connectionId = normalizedConnectionId,
        nodeId = normalizedNodeId,
        configFingerprint = normalizedFingerprint,
        endpoint = normalizedEndpoint,
    )
}

/**
 * This trims the value and returns null for a null or blank input. The probe and endpoint checks
 * share it.
 */
private fun normalizedRequiredValue(value: String?): String? =
    value?.trim()?.takeIf { it.isNotEmpty() }

private fun normalizedRelativeEndpoint(value: String?): String? {
    val endpoint = normalizedRequiredValue(value) ?: return null
    if (
        !endpoint.startsWith('/') ||
        endpoint.contains("://") ||
        endpoint.startsWith("//") ||
        endpoint.contains('\\') ||
        endpoint.contains('#') ||
        endpoint.contains('?')
    ) {
        return null
    }
    // Any path segment exactly equal to ".." rejects the endpoint. For example, "/v1/../admin"
    // returns null, while "/v1/..x" is allowed.
    return endpoint
        .takeIf { candidate ->
            candidate.split('/').none { segment -> segment == ".." }
        }
}

/**
 * The nested user object is preferred. Without it, a user is built from the top-level id, email
 * and status, with zero traffic and isGuest false. For the promo and access fields, top-level
 * values win over nested ones, and hasActivePromo defaults to false when both are absent.
 */
fun ProfileResponseDto.toDomain(): ProfileInfo {
    val embeddedUser = user ?: ProfileUserDto(
        id = id.orEmpty(),
        email = email.orEmpty(),
        status = status.orEmpty(),
        plan = plan,
        trafficUsed = 0L,
        trafficLimit = 0L,
        isGuest = false,
    )
    val hasActivePromo = hasActivePromo ?: embeddedUser.hasActivePromo ?: false
    val promoExpiresAt = promoExpiresAt ?: embeddedUser.promoExpiresAt
    // The same raw access-source value feeds both the derived enum and premiumAccessSourceRaw. The
    // raw copy is stored trimmed and lowercased, or as null when it is blank.
    val accessSource = derivePremiumAccessSourceFromRawValue(
        rawValue = premiumAccessSource ?: embeddedUser.premiumAccessSource,
    )
    // String fields come from the top level only when it carries the paid provider; otherwise from the nested user.
    val stringFieldSource = if (premiumPaidProvider != null) rawJson else rawJson.objectField("user")
    // The plan name comes from the top-level plan, then the nested plan, then "Free". In
    // extraFields, the card subscription status entry is added last, so it replaces any string
    // field of the same key taken from the chosen object.
    return ProfileInfo(
        id = embeddedUser.id,
        email = embeddedUser.email,
        status = embeddedUser.status,
        emailVerified = embeddedUser.emailVerified,
        planName = plan?.name ?: embeddedUser.plan?.name ?: "Free",
        trafficUsed = embeddedUser.trafficUsed,
        trafficLimit = embeddedUser.trafficLimit,
        isGuest = embeddedUser.isGuest,
        trafficState = trafficState?.toDomain(),
        rewardedAd = embeddedUser.rewardedAd?.toDomain(),
        hasActivePromo = hasActivePromo,
        promoExpiresAt = promoExpiresAt,
        premiumAccessSource = accessSource,
        planExpiresAt = planExpiresAt ?: embeddedUser.planExpiresAt,
        premiumAccessSourceRaw = (premiumAccessSource ?: embeddedUser.premiumAccessSource)
            ?.trim()
            ?.lowercase(Locale.ROOT)
            ?.takeIf { it.isNotEmpty() },
        premiumPaidProvider = premiumPaidProvider ?: embeddedUser.premiumPaidProvider,
        extraFields = stringFieldSource.stringFields() + stripeStatusFields(rawJson),
        welcomeGift = (welcomeGift ?: embeddedUser.welcomeGift)?.toDomainOrNull(),
    )
}

// Reads the card subscription status at the top level, falling back to the nested user object when absent.
private fun stripeStatusFields(rawJson: JsonObject?): Map<String, String> {
    val element = rawJson?.get("stripe_card_subscription_status")
        ?: rawJson.objectField("user")?.get("stripe_card_subscription_status")
    // Only a JSON string counts. Numbers, booleans and nulls are ignored, and so is a value that
    // is blank after trimming. The result is either empty or a single entry under the same key. A
    // null rawJson also yields an empty map, because objectField returns null on a null receiver.
    return (element as? JsonPrimitive)
        ?.takeIf { it.isString }
        ?.content
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.let { mapOf("stripe_card_subscription_status" to it) }
        ?: emptyMap()
}

/**
 * This returns null when the receiver is null, the key is absent, or the value is not a JSON
 * object.
 */
private fun JsonObject?.objectField(key: String): JsonObject? =
    this?.get(key) as? JsonObject

/**
 * A gift needs a non-blank campaign id and a positive number of days. For example, days = 0
 * returns null. The dates are optional, and blank dates become null.
 */
fun WelcomeGiftDto.toDomainOrNull(): WelcomeGift? {
    val campaign = campaignId?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val days = days?.takeIf { it > 0 } ?: return null
    return WelcomeGift(
        campaignId = campaign,
        days = days,
        grantedAt = grantedAt?.trim()?.takeIf { it.isNotEmpty() },
        expiresAt = expiresAt?.trim()?.takeIf { it.isNotEmpty() },
    )
}

/**
 * The device count and limit come straight from the response. Each device is judged against the
 * same current device id.
 */
fun DeviceListResponseDto.toDomain(currentServerDeviceId: String?): ManagedDeviceSummary =
    ManagedDeviceSummary(
        devices = devices.map { device -> device.toDomain(currentServerDeviceId) },
        deviceCount = deviceCount,
        deviceLimit = deviceLimit,
    )

/**
 * The server's isCurrent flag wins when it is present. Otherwise, a device is current only if its
 * id equals the id supplied by the caller.
 */
fun ManagedDeviceDto.toDomain(currentServerDeviceId: String?): ManagedDevice =
    ManagedDevice(
        id = id,
        name = name,
        platform = platform,
        deviceModel = deviceModel,
        osVersion = osVersion,
        lastSeen = lastSeen,
        isCurrent = isCurrent ?: (id == currentServerDeviceId),
        status = status,
    )

/**
 * The category is matched case-insensitively, and unknown categories become SYSTEM. A blank or
 * unparseable publication time becomes the current clock time, so the timestamp always has a value
 * but may reflect the time of mapping. The source is always REMOTE.
 */
fun MessageItemDto.toDomain(): AppNotification {
    return AppNotification(
        id = id,
        type = toNotificationType(category),
        title = title,
        body = body,
        timestampEpochMillis = toEpochMillis(publishedAt),
        isRead = isRead,
        source = NotificationSource.REMOTE,
        summary = summary,
        deeplink = deeplink,
        ctaLabel = cta?.label,
        ctaUrl = cta?.url,
        ctaDeeplink = cta?.deeplink,
    )
}

/**
 * Besides choosing a version policy, this reads the feature flags in three ways. Plain flags
 * default to false. The flags tested with isStrictJsonTrue are on only for a literal unquoted JSON
 * true. freeTrafficQuotaEnabled stays on unless it is a literal unquoted JSON false. Every
 * boolean-looking entry under feature_flags in the raw JSON is also copied into extraFlags.
 */
fun AppConfigDto.toDomain(product: String, platform: String): AppConfig {
    val normalizedProduct = product.trim().lowercase(Locale.ROOT)
    val normalizedPlatform = platform.trim().lowercase(Locale.ROOT)
    // An embedded candidate whose product is blank counts as belonging to the default product. Its
    // platform must equal the requested platform, ignoring case, for it to be used.
    val embeddedCandidate = effectiveAppVersion?.takeIf { candidate ->
        candidate.product.orEmpty().ifBlank { "elteto" }.equals(normalizedProduct, ignoreCase = true) &&
            candidate.platform.equals(normalizedPlatform, ignoreCase = true)
    }
    // The product and platform are normalised to trimmed lowercase before lookup, so only map keys
    // stored in that form match.
    val scopedCandidate = productAppVersions[normalizedProduct]?.get(normalizedPlatform)
    val legacyCandidate = appVersions[normalizedPlatform]
    // The first non-null candidate wins, in this order: embedded, product-and-platform map,
    // platform-only map, global appVersion. For example, with no embedded or scoped entry but a
    // platform entry, the platform entry is used even if a global appVersion also exists.
    val candidate =
        embeddedCandidate
            ?: scopedCandidate
            ?: legacyCandidate
            ?: appVersion
    // Once a candidate is chosen, all five version fields come from it, even where its own values
    // are null. The flat top-level fields are used only when no candidate exists.
    // effectivePlatform is null when only the global or flat values apply.
    return AppConfig(
        latestAppVersion = if (candidate != null) candidate.latestVersion else latestAppVersion,
        minSupportedAppVersion = if (candidate != null) candidate.minSupportedVersion else minAppVersion,
        forceUpdate = if (candidate != null) candidate.forceUpdate else forceUpdate,
        updateUrl = if (candidate != null) candidate.appStoreUrl else updateUrl,
        updateMessage = if (candidate != null) candidate.updateMessage else updateMessage,
        updateMessageI18n = candidate?.updateMessageI18n.orEmpty(),
        effectivePlatform = embeddedCandidate?.platform
            ?: scopedCandidate?.platform
            ?: legacyCandidate?.platform
            ?: normalizedPlatform.takeIf { scopedCandidate != null || legacyCandidate != null },
        versionPolicySource = if (embeddedCandidate != null) {
            // An embedded candidate reports its own source string instead of one of the fixed
            // labels below.
            embeddedCandidate.source
        } else {
            // This label records which fallback supplied the version policy. "legacy_flat" means
            // that only the top-level fields were used.
            when {
                scopedCandidate != null -> "product_platform"
                legacyCandidate != null -> "platform"
                appVersion != null -> "global"
                else -> "legacy_flat"
            }
        },
        speedTestEnabled = featureFlags?.speedTestEnabled ?: false,
        routingEnabled = featureFlags?.routingEnabled ?: false,
        referralEnabled = featureFlags?.referralEnabled ?: false,
        rewardedAdsEnabled = featureFlags?.rewardedAdsEnabled ?: false,
        freeSharedNodesEnabled = featureFlags?.freeSharedNodesEnabled ?: false,
        sharedNodeAcceptanceSessionEnabled =
            featureFlags?.sharedNodeAcceptanceSessionEnabled ?: false,
        growthAcceptanceEnabled =
            featureFlags?.growthAcceptanceEnabled ?: false,
        growthCampaignsEnabled =
            featureFlags?.growthCampaignsEnabled ?: false,
        growthConversionLadderEnabled =
            featureFlags?.growthConversionLadderEnabled ?: false,
        growthReferralTrafficEnabled =
            featureFlags?.growthReferralTrafficEnabled ?: false,
        growthReactivationEnabled =
            featureFlags?.growthReactivationEnabled ?: false,
        connectionOwnershipEnabled =
            featureFlags?.connectionOwnershipEnabled.isStrictJsonTrue(),
        freeTrafficQuotaEnabled =
            !featureFlags?.freeTrafficQuotaEnabled.isStrictJsonFalse(),
        geoIpUrl = geoassetUrls?.geoip,
        geoSiteUrl = geoassetUrls?.geosite,
        probeTargetUrls = probeTargets?.toEndpointUrls().orEmpty(),
        maintenanceMode = maintenanceMode,
        maintenanceMessage = maintenanceMessage,
        apiDomains = apiDomains.mapNotNull { it.toDomainOrNull() },
        boostEnabled = featureFlags?.boostEnabled.isStrictJsonTrue(),
        boostRewardedAdsEnabled = featureFlags?.boostRewardedAdsEnabled.isStrictJsonTrue(),
        monetization = monetization?.toDomain(),
        autoSelectEnabled = featureFlags?.autoSelectEnabled.isStrictJsonTrue(),
        welcomeGiftEnabled = featureFlags?.welcomeGiftEnabled.isStrictJsonTrue(),
        usageAnalyticsEnabled = featureFlags?.usageAnalyticsEnabled.isStrictJsonTrue(),
        crashReportsEnabled = featureFlags?.crashReportsEnabled.isStrictJsonTrue(),
        clientReporting = clientReporting?.toDomain(),
        diagnosticsUploadEnabled = featureFlags?.diagnosticsUploadEnabled.isStrictJsonTrue(),
        diagnosticsRequest = diagnosticsRequest?.toDomainOrNull(),
        diagnosticsVerboseUntil = diagnosticsVerboseUntil
            ?.trim()
            ?.takeIf { it.isNotEmpty() },
        extraFlags =
            (rawJson?.get("feature_flags") as? JsonObject).booleanFields(),
    )
}

/**
 * Only JSON string primitives are kept. Numbers, booleans, JSON null, objects and arrays are
 * skipped, and a null receiver gives an empty map.
 */
fun JsonObject?.stringFields(): Map<String, String> =
    this
        ?.mapNotNull { (key, value) ->
            (value as? JsonPrimitive)
                ?.takeIf { it.isString }
                ?.content
                ?.let { key to it }
        }
        ?.toMap()
        .orEmpty()

/**
 * String primitives are excluded, so a quoted "true" is never read as a flag. Non-string values
 * that do not parse as a boolean, such as numbers, are dropped.
 */
fun JsonObject?.booleanFields(): Map<String, Boolean> =
    this
        ?.mapNotNull { (key, value) ->
            (value as? JsonPrimitive)
                ?.takeIf { !it.isString }
                ?.booleanOrNull
                ?.let { key to it }
        }
        ?.toMap()
        .orEmpty()

/**
 * The id must be non-blank. The status is trimmed and lowercased, and it must be "pending" or
 * "accepted", otherwise the whole request is null. For example, " Accepted " becomes "accepted".
 */
fun DiagnosticsRequestDto.toDomainOrNull(): DiagnosticsRequest? {
    val normalizedId = id?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val normalizedStatus = status?.trim()?.lowercase(Locale.ROOT) ?: return null
    if (normalizedStatus != "pending" && normalizedStatus != "accepted") return null
    return DiagnosticsRequest(
        id = normalizedId,
        status = normalizedStatus,
        verboseUntil = verboseUntil?.trim()?.takeIf { it.isNotEmpty() },
        expiresAt = expiresAt?.trim()?.takeIf { it.isNotEmpty() },
    )
}

/**
 * An event is kept only if its sample value is a valid rate. policyVersion must be an unquoted
 * number that parses as an Int. For example, 3 gives 3, while "3" or 3.5 gives null.
 */
fun ClientReportingDto.toDomain(): ClientReportingConfig {
    val samples = analyticsSample.orEmpty().mapNotNull { (event, value) ->
        sampleRateOrNull(value)?.let { event to it }
    }.toMap()
    return ClientReportingConfig(
        analyticsSample = samples,
        errorSampleRate = sampleRateOrNull(errorSampleRate),
        policyVersion = (policyVersion as? JsonPrimitive)
            ?.takeIf { !it.isString }
            ?.content
            ?.toIntOrNull(),
        analyticsUid = analyticsUid?.trim()?.takeIf { it.isNotEmpty() },
    )
}

/**
 * The value must be an unquoted number between 0.0 and 1.0 inclusive. For example, 0.25 is kept,
 * while 1.5 or the string "0.5" gives null.
 */
private fun sampleRateOrNull(element: JsonElement?): Double? {
    val value = (element as? JsonPrimitive)
        ?.takeIf { !it.isString }
        ?.content
        ?.toDoubleOrNull()
        ?: return null
    return value.takeIf { it in 0.0..1.0 }
}

/**
 * Strings are trimmed, and blank values become null. The region tier is uppercased and replaced
 * with a fixed default when it is outside the accepted set. Trigger thresholds and windows must be
 * positive, while the per-period maximum may be zero. The ads block always exists, with its flags
 * false when it is absent.
 */
fun MonetizationDto.toDomain(): Monetization {
    return Monetization(
        policyVersion = policyVersion?.trim()?.takeIf { it.isNotEmpty() },
        product = product?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() },
        regionTier = regionTier?.trim()?.uppercase(Locale.ROOT)
            ?.takeIf { it in setOf("", "", "") }
            ?: "",
        storefront = storefront?.trim()?.uppercase(Locale.ROOT)?.takeIf { it.isNotEmpty() },
        paywall = paywall?.let { dto ->
            MonetizationPaywall(
                variant = dto.variant?.trim()?.takeIf { it.isNotEmpty() },
                trialToggleDefault = dto.trialToggleDefault == true,
                showWeekly = dto.showWeekly == true,
                showMonthlyFolded = dto.showMonthlyFolded == true,
                preselectedPlan = dto.preselectedPlan
                    ?.trim()
                    ?.lowercase(Locale.ROOT)
                    ?.takeIf { it.isNotEmpty() },
            )
        },
        triggers = triggers?.let { dto ->
            MonetizationTriggers(
                heavyTrafficThresholdBytes = dto.heavyTrafficThresholdBytes?.takeIf { it > 0L },
                heavyTrafficWindowSec = dto.heavyTrafficWindowSec?.takeIf { it > 0L },
                heavyTrafficPerPeriodMax = dto.heavyTrafficPerPeriodMax?.takeIf { it >= 0 },
            )
        },
        lifecycle = lifecycle?.let { dto ->
            MonetizationLifecycle(
                trialReminderDay = dto.trialReminderDay,
                winbackDays = dto.winbackDays.orEmpty(),
            )
        },
        ads = MonetizationAds(
            interstitialEnabled = ads?.interstitialEnabled == true,
            appOpenEnabled = ads?.appOpenEnabled == true,
            directDomains = ads
                ?.directDomains
                .orEmpty()
                .map { it.trim().trimEnd('.').lowercase(Locale.ROOT) }
                .mapNotNull { domain ->
                    domain.takeIf(::isPlainDomainName)
                }
                .distinct(),
        ),
    )
}

/**
 * A valid name is 3 to 253 characters long and contains a dot. Every dot-separated label must be 1
 * to 63 characters of letters, digits or hyphens, and must begin and end with a letter or digit.
 * For example, "a-b.example" passes, while "-a.com" and "a..com" fail. isLetterOrDigit is
 * Unicode-aware, so non-ASCII letters are accepted.
 */
fun isPlainDomainName(value: String): Boolean {
    if (
        value.length !in 3..253 ||
        '.' !in value ||
        value.split('.').any { label ->
            label.isEmpty() ||
                label.length > 63 ||
                !label.first().isLetterOrDigit() ||
                !label.last().isLetterOrDigit() ||
                !label.all { character ->
                    character.isLetterOrDigit() || character == '-'
                }
        }
    ) {
        return false
    }
    return value.any { character -> character.isLetter() }
}

/**
 * The event name is sent as its wire value. The occurrence time is rendered as an ISO-8601 UTC
 * instant; for example, 0 ms becomes "1970-01-01T00:00:00Z". The install id and consent are
 * attached only when the caller passes them.
 */
fun FunnelEvent.toRequestDto(
    installId: String? = null,
    analyticsConsent: Boolean? = null,
): ClientActivityRequestDto =
    ClientActivityRequestDto(
        event = name.wireValue,
        paywallId = paywallId,
        trigger = trigger,
        variant = variant,
        result = result,
        planId = planId,
        occurredAt = Instant.ofEpochMilli(occurredAtEpochMillis).toString(),
        eventId = eventId,
        installId = installId,
        analyticsConsent = analyticsConsent,
    )

/**
 * The keys are checked in this order for each object, and that order sets where their URLs appear
 * in the result before deduplication.
 */
private val PROBE_URL_KEYS = listOf("url", "https_url", "http_url", "endpoint")

/**
 * URLs are gathered from the tcp, udp, quic and dns blocks in that order, and absent blocks are
 * skipped. distinct keeps the first occurrence of each URL, which also removes the repeats the
 * recursive walk produces.
 */
private fun ProbeTargetsDto.toEndpointUrls(): List<String> =
    listOfNotNull(tcp, udp, quic, dns)
        .flatMap { element -> element.extractProbeUrls() }
        .distinct()

private fun JsonElement.extractProbeUrls(): List<String> =
    when (this) {
        is JsonObject -> {
            // Each known key is read only when its value is a primitive. Values are trimmed and
            // must carry an HTTP or HTTPS scheme.
            val direct = PROBE_URL_KEYS.mapNotNull { key ->
                get(key)
                    ?.jsonPrimitiveOrNull()
                    ?.contentOrNull
                    ?.trim()
                    ?.takeIf(::isSupportedProbeUrl)
            }
            val composed = get("host")
                ?.jsonPrimitiveOrNull()
                ?.contentOrNull
                ?.trim()
                ?.takeIf { it.isNotEmpty() }
                ?.let { host ->
                    val port = get("port").jsonPrimitiveOrNull()?.intOrNull ?: return@let null
                    val scheme = get("scheme").jsonPrimitiveOrNull()?.contentOrNull
                        ?.trim()
                        ?.takeIf { it.isNotEmpty() }
                        ?: "https"
                    "$scheme://$host:$port"
                }
                ?.takeIf(::isSupportedProbeUrl)
            // The recursion visits every value of the object, including those already read above.
            // A "url" string is therefore found again as a primitive, and the duplicate is removed
            // later by distinct.
            val nested = values.flatMap { element -> element.extractProbeUrls() }
            buildList {
                addAll(direct)
                composed?.let(::add)
                addAll(nested)
            }
        }
        is JsonArray -> flatMap { element -> element.extractProbeUrls() }
        is JsonPrimitive -> {
            // JSON null has no content and becomes an empty string, which fails the scheme check.
            val value = contentOrNull?.trim().orEmpty()
            if (isSupportedProbeUrl(value)) listOf(value) else emptyList()
        }
    }

private fun JsonElement?.jsonPrimitiveOrNull(): JsonPrimitive? =
    this as? JsonPrimitive

/**
 * Only the scheme prefix is checked, ignoring case. The rest of the URL is not validated.
 */
private fun isSupportedProbeUrl(value: String): Boolean {
    val lower = value.lowercase(Locale.ROOT)
    return lower.startsWith("https://") || lower.startsWith("http://")
}

/**
 * Entries whose URL is blank after trimming are dropped. Name and priority pass through.
 */
private fun ApiDomainDto.toDomainOrNull(): ApiDomainCandidate? {
    val normalizedUrl = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return ApiDomainCandidate(
        url = normalizedUrl,
        name = name,
        priority = priority,
    )
}

/**
 * This ratio is used whenever the server's low-traffic threshold is missing or outside the
 * accepted range.
 */
private const val CLIENT_REWARDED_AD_DEFAULT_THRESHOLD_RATIO = 0.20

/**
 * Timestamps are parsed to epoch millis, and unparseable values become null. A null entryPoints
 * becomes an empty list. Product, ad unit id and user id are trimmed, with blank values becoming
 * null.
 */
fun RewardedAdEligibilityDto.toDomain(): RewardedAdEligibility {
    return RewardedAdEligibility(
        eligible = eligible,
        reason = reason,
        rewardBytes = rewardBytes,
        remainingToday = remainingToday,
        remainingWeek = remainingWeek,
        cooldownSeconds = cooldownSeconds,
        nextEligibleAtEpochMillis = toEpochMillisOrNull(nextEligibleAt),
        rewardSessionId = rewardSessionId,
        ssvCustomData = ssvCustomData,
        product = product?.trim()?.takeIf { it.isNotEmpty() },
        entryPoints = entryPoints ?: emptyList(),
        lowTrafficThresholdRatio = toThresholdRatio(lowTrafficThresholdRatio),
        adUnitId = adUnitId?.trim()?.takeIf { it.isNotEmpty() },
        sessionExpiresAtEpochMillis = toEpochMillisOrNull(sessionExpiresAt),
        userId = userId?.trim()?.takeIf { it.isNotEmpty() },
    )
}

/**
 * Unlike the eligibility mapper, nextEligibleAt is kept as a trimmed string and not parsed.
 * rewardBytes is kept only when positive.
 */
fun RewardedAdInfoDto.toDomain(): RewardedAdInfo {
    return RewardedAdInfo(
        eligible = eligible,
        remainingToday = remainingToday,
        remainingWeek = remainingWeek,
        cooldownSeconds = cooldownSeconds,
        lastGrantedAt = lastGrantedAt,
        product = product?.trim()?.takeIf { it.isNotEmpty() },
        entryPoints = entryPoints ?: emptyList(),
        lowTrafficThresholdRatio = toThresholdRatio(lowTrafficThresholdRatio),
        adUnitId = adUnitId?.trim()?.takeIf { it.isNotEmpty() },
        rewardBytes = rewardBytes?.takeIf { it > 0L },
        nextEligibleAt = nextEligibleAt?.trim()?.takeIf { it.isNotEmpty() },
    )
}

/**
 * Ratios in (0, 1] are kept. Zero, negative, NaN, infinite and values above 1 fall back to 0.20.
 * For example, 1.0 is kept and 0.0 becomes 0.20.
 */
private fun toThresholdRatio(value: Double?): Double {
    return value?.takeIf { it.isFinite() && it > 0.0 && it <= 1.0 }
            ?: CLIENT_REWARDED_AD_DEFAULT_THRESHOLD_RATIO
}

/**
 * grantedAt becomes epoch millis, or null when it is blank or unparseable. The nested traffic
 * state is mapped when present.
 */
fun RewardedAdStatusDto.toDomain(): RewardedAdStatus {
    return RewardedAdStatus(
        status = status,
        rewardBytes = rewardBytes,
        grantedAtEpochMillis = toEpochMillisOrNull(grantedAt),
        trafficState = trafficState?.toDomain(),
    )
}

/**
 * An access source that derives to NONE is stored as null, so null means no premium source.
 */
fun EntitlementSnapshotDto.toDomain(): EntitlementSnapshot {
    return EntitlementSnapshot(
        hasActivePromo = hasActivePromo,
        promoExpiresAt = promoExpiresAt,
        premiumAccessSource = toPremiumAccessSourceOrNull(premiumAccessSource),
    )
}

/**
 * The effective dates take precedence over the plain start and end dates. If both are missing,
 * error() throws IllegalStateException, and that propagates to the caller. The server's
 * isActiveNow wins; when absent, the state is inferred from the chosen dates. A missing campaign
 * key becomes "unknown".
 */
fun PromoGrantDto.toDomain(): PromoGrant {
    val startAt = effectiveStartsAt ?: startAt ?: error("Promo grant start date missing.")
    val endAt = effectiveEndsAt ?: endAt ?: error("Promo grant end date missing.")
    return PromoGrant(
        planName = planName,
        durationDays = durationDays,
        campaignKey = campaignKey ?: "unknown",
        effectiveStartsAt = startAt,
        effectiveEndsAt = endAt,
        isActiveNow = isActiveNow ?: inferPromoGrantActiveState(
            effectiveStartsAt = startAt,
            effectiveEndsAt = endAt,
        ),
    )
}

fun PromoRedeemResponseDto.toDomain(): PromoRedeemResult {
    // The grant is read from "promo" first and then from "grant". If both are absent, this throws
    // instead of returning a partial result.
    val grantDto = promo ?: grant ?: error("Promo grant payload missing.")
    return PromoRedeemResult(
        message = message,
        promo = grantDto.toDomain(),
        entitlement = entitlement?.toDomain(),
    )
}

fun PromoActiveStateDto.toDomain(): PromoActiveState {
    return PromoActiveState(
        planName = planName,
        durationDays = durationDays,
        activatedAt = activatedAt,
        expiresAt = expiresAt,
    )
}

/**
 * These fields are copied unchanged, with no defaults applied.
 */
fun PromoPendingSummaryDto.toDomain(): PromoPendingSummary {
    return PromoPendingSummary(
        id = id,
        durationDays = durationDays,
        expiredAt = expiredAt,
        trafficUsedDuring = trafficUsedDuring,
        serversUsedCount = serversUsedCount,
    )
}

/**
 * Each part is mapped only when present, so an empty status has both fields null.
 */
fun PromoStatusResponseDto.toDomain(): PromoStatus {
    return PromoStatus(
        activePromo = activePromo?.toDomain(),
        pendingSummary = pendingSummary?.toDomain(),
    )
}

/**
 * A null referral code becomes an empty string, and a present one is trimmed. Milestones and
 * recent referrals are each mapped element by element.
 */
fun ReferralStatusDto.toDomain(): ReferralStatus {
    return ReferralStatus(
        referralCode = referralCode?.trim().orEmpty(),
        referralLink = referralLink,
        completedReferralCount = completedReferralCount,
        pendingReferralCount = pendingReferralCount,
        canBindReferral = canBindReferral,
        hasBoundReferral = hasBoundReferral,
        bindingWindowExpiresAt = bindingWindowExpiresAt,
        milestones = milestones.map { it.toDomain() },
        totalEarnedDays = totalEarnedDays,
        premiumExpiresAt = premiumExpiresAt,
        recentReferrals = recentReferrals.map { it.toDomain() },
    )
}

fun ReferralMilestoneDto.toDomain(): ReferralMilestone {
    return ReferralMilestone(
        count = count,
        rewardDays = rewardDays,
        claimed = claimed,
    )
}

/**
 * A null masked email becomes an empty string, and a null or blank status becomes "unknown".
 */
fun ReferralHistoryItemDto.toDomain(): ReferralHistoryItem {
    return ReferralHistoryItem(
        emailMasked = emailMasked.orEmpty(),
        status = status.takeUnless { it.isNullOrBlank() } ?: "unknown",
        completedAt = completedAt,
    )
}

/**
 * Null messages and masked emails become empty strings. The reward fields pass through as they
 * are.
 */
fun ReferralBindResponseDto.toDomain(): ReferralBindResult {
    return ReferralBindResult(
        message = message.orEmpty(),
        referrerMaskedEmail = referrerMaskedEmail.orEmpty(),
        rewardDays = rewardDays,
        rewardPolicy = rewardPolicy,
        rewardPolicyVersion = rewardPolicyVersion,
    )
}

/**
 * A missing rewardDays value becomes 0.
 */
fun ReferralClaimResponseDto.toDomain(): ReferralClaimResult {
    return ReferralClaimResult(
        message = message.orEmpty(),
        rewardDays = rewardDays ?: 0,
        premiumExpiresAt = premiumExpiresAt,
    )
}

/**
 * The limit is kept only when positive, so 0 reads as no known limit. A remaining value of 0 is
 * kept, while a negative one becomes null. The exhausted and unlimited flags need an explicit
 * true.
 */
fun TrafficStateDto.toDomain(): TrafficStateSnapshot {
    return TrafficStateSnapshot(
        trafficUsed = trafficUsed,
        trafficLimit = trafficLimit?.takeIf { it > 0L },
        trafficRemaining = trafficRemaining?.takeIf { it >= 0L },
        isExhausted = isExhausted == true,
        isUnlimited = isUnlimited == true,
        quotaCycleId = quotaCycleId?.trim()?.takeIf { it.isNotEmpty() },
        stateVersion = stateVersion,
        updatedAtEpochMillis = toEpochMillisOrNull(updatedAt),
        rewardedAd = rewardedAd?.toDomain(),
    )
}

/**
 * Each access-snapshot builder below has the same shape. The traffic state is mapped when present,
 * and a missing network-access block becomes a default NetworkAccess().
 */
fun ClientLoginResponseDto.toAuthoritativeAccessSnapshot(): AuthoritativeAccessSnapshot {
    return AuthoritativeAccessSnapshot(
        trafficState = trafficState?.toDomain(),
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
    )
}

fun ProfileResponseDto.toAuthoritativeAccessSnapshot(): AuthoritativeAccessSnapshot {
    return AuthoritativeAccessSnapshot(
        trafficState = trafficState?.toDomain(),
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
    )
}

/**
 * Here the traffic DTO is itself the source, so the snapshot's traffic state is never null.
 * Network access is taken from inside the traffic DTO.
 */
fun TrafficStateDto.toAuthoritativeAccessSnapshot(): AuthoritativeAccessSnapshot {
    return AuthoritativeAccessSnapshot(
        trafficState = toDomain(),
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
    )
}

fun DisconnectResponseDto.toAuthoritativeAccessSnapshot(): AuthoritativeAccessSnapshot {
    return AuthoritativeAccessSnapshot(
        trafficState = trafficState?.toDomain(),
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
    )
}

fun RewardedAdStatusDto.toAuthoritativeAccessSnapshot(): AuthoritativeAccessSnapshot {
    return AuthoritativeAccessSnapshot(
        trafficState = trafficState?.toDomain(),
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
    )
}

/**
 * campaignVersion may be a JSON number or string and is stored as its text. Objects, arrays and
 * JSON null give null.
 */
fun GrowthStatusResponseDto.toDomain(): GrowthStatus =
    GrowthStatus(
        campaignVersion = campaignVersion.toScalarStringOrNull(),
        conversion = conversion?.toDomain(),
        referral = referral?.toDomain(),
        reactivation = reactivation?.toDomain(),
        recommendedAction = recommendedAction,
        trafficState = trafficState?.toDomain(),
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
    )

/**
 * A nested status is preferred. Otherwise, a status is built from the top-level conversion and
 * reactivation when at least one of them is present, reusing the top-level traffic and network
 * access. When both are absent, the status is null.
 */
fun GrowthMutationResponseDto.toDomain(): GrowthMutationResult =
    GrowthMutationResult(
        status = status?.toDomain() ?: if (conversion == null && reactivation == null) {
            null
        } else {
            GrowthStatus(
                conversion = conversion?.toDomain(),
                reactivation = reactivation?.toDomain(),
                trafficState = trafficState?.toDomain(),
                networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
            )
        },
        grant = grant?.toDomain(),
        trafficState = trafficState?.toDomain(),
        networkAccess = networkAccess?.toDomain() ?: NetworkAccess(),
    )

/**
 * When the server omits a preference, in-app and push growth messages default to enabled and email
 * defaults to disabled.
 */
fun CommunicationPreferencesDto.toDomain(): CommunicationPreferences =
    CommunicationPreferences(
        preferenceVersion = preferenceVersion,
        locale = locale,
        inAppGrowthEnabled = inAppGrowthEnabled ?: true,
        pushGrowthEnabled = pushGrowthEnabled ?: true,
        emailGrowthEnabled = emailGrowthEnabled ?: false,
        emailUnsubscribedAt = emailUnsubscribedAt,
    )

/**
 * The campaign version goes through the same scalar conversion as the growth status. The pending
 * attempt is mapped only when present.
 */
private fun GrowthConversionDto.toDomain(): GrowthConversion =
    GrowthConversion(
        state = state,
        campaignCode = campaignCode,
        campaignVersion = campaignVersion.toScalarStringOrNull(),
        variant = variant,
        currentStep = currentStep,
        stageCount = stageCount,
        nextRewardBytes = nextRewardBytes,
        finalAccessMode = finalAccessMode,
        nextEligibleAt = nextEligibleAt,
        pendingAttempt = pendingAttempt?.toDomain(),
    )

private fun GrowthPendingAttemptDto.toDomain(): GrowthPendingAttempt =
    GrowthPendingAttempt(
        id = id,
        state = state,
        idempotencyKey = idempotencyKey,
        createdAt = createdAt,
        decisionDueAt = decisionDueAt,
        decidedAt = decidedAt,
    )

private fun GrowthReferralDto.toDomain(): GrowthReferral =
    GrowthReferral(
        state = state,
        challenge = challenge?.toDomain(),
    )

private fun GrowthConnectionChallengeDto.toDomain(): GrowthConnectionChallenge =
    GrowthConnectionChallenge(
        token = token,
        connectionId = connectionId,
        nodeId = nodeId,
        expiresAt = expiresAt,
        minimumDurationSeconds = minimumDurationSeconds,
        minimumHttpsSuccessCount = minimumHttpsSuccessCount,
    )

/**
 * A non-empty offers list wins. If the list is null or empty, the single offer field is used, and
 * when that is also absent the result is an empty list.
 */
private fun GrowthReactivationDto.toDomain(): GrowthReactivation =
    GrowthReactivation(
        state = state,
        offers = (offers.orEmpty().ifEmpty { listOfNotNull(offer) }).map { it.toDomain() },
    )

/**
 * rewardBytes falls back to the bytes field, and expiresAt falls back to claimExpiresAt.
 */
private fun GrowthReactivationOfferDto.toDomain(): GrowthReactivationOffer =
    GrowthReactivationOffer(
        id = id,
        rewardBytes = rewardBytes ?: bytes,
        expiresAt = expiresAt ?: claimExpiresAt,
        title = title,
        message = message,
    )

private fun GrowthGrantDto.toDomain(): GrowthGrant =
    GrowthGrant(
        id = id,
        campaignCode = campaignCode,
        rewardBytes = rewardBytes,
        grantedAt = grantedAt,
        status = status,
    )

/**
 * This turns a JSON string or number into its content. Non-primitives and JSON null give null.
 */
private fun JsonElement?.toScalarStringOrNull(): String? =
    (this as? JsonPrimitive)?.contentOrNull

/**
 * expiresIn is copied as is. resendAfter is interpreted as either an absolute time or a delay
 * before being stored as epoch millis.
 */
fun EmailCodeSendResponseDto.toDomain(): EmailCodeDispatch {
    return EmailCodeDispatch(
        message = message,
        expiresInSeconds = expiresIn,
        resendAtEpochMillis = resendAfter?.let { value ->
            normalizedResendAtEpochMillis(
                value = value,
            )
        },
    )
}

// Values at or above the threshold are absolute epoch seconds; smaller values are delays in seconds from now.
private fun normalizedResendAtEpochMillis(
    value: Long,
    nowEpochMillis: Long = System.currentTimeMillis(),
): Long {
    // For example, with the 1_000_000_000 threshold, a value of 60 gives now plus 60000 ms, while
    // 1_500_000_000 is read as epoch seconds and becomes 1_500_000_000_000 ms.
    return if (value >= ABSOLUTE_RESEND_AT_THRESHOLD_SECONDS) {
        value * 1000L
    } else {
        nowEpochMillis + value * 1000L
    }
}

/**
 * The value is matched case-insensitively. A null or unrecognised value routes through PROXY.
 */
private fun toRoutingTemplateOutbound(value: String?): RoutingTemplateOutbound {
    return when (value?.lowercase(Locale.ROOT)) {
        "direct" -> RoutingTemplateOutbound.DIRECT
        "block" -> RoutingTemplateOutbound.BLOCK
        else -> RoutingTemplateOutbound.PROXY
    }
}

/**
 * The value is matched case-insensitively. "update" maps to SYSTEM_UPDATE, and an unknown or
 * missing category maps to SYSTEM.
 */
private fun toNotificationType(value: String?): NotificationType {
    return when (value?.lowercase(Locale.ROOT)) {
        "system" -> NotificationType.SYSTEM
        "update" -> NotificationType.SYSTEM_UPDATE
        "promotion" -> NotificationType.PROMOTION
        "news" -> NotificationType.NEWS
        "incident" -> NotificationType.INCIDENT
        else -> NotificationType.SYSTEM
    }
}

/**
 * NONE becomes null, so callers can tell "no source reported" apart from a real source.
 */
private fun toPremiumAccessSourceOrNull(value: String?): PremiumAccessSource? {
    return derivePremiumAccessSourceFromRawValue(value)
        .takeIf { it != PremiumAccessSource.NONE }
}

/**
 * A blank or unparseable time returns the current clock time. Parsing requires an offset, so a
 * local date-time without an offset also falls back to now.
 */
private fun toEpochMillis(value: String?): Long {
    if (value.isNullOrBlank()) {
        return System.currentTimeMillis()
    }
    return runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }
        .getOrElse { System.currentTimeMillis() }
}

/**
 * This parses the same way as toEpochMillis, but returns null instead of the current time on blank
 * or bad input.
 */
private fun toEpochMillisOrNull(value: String?): Long? {
    if (value.isNullOrBlank()) {
        return null
    }
    return runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()
}

/**
 * The protocol is matched case-insensitively. The host comes from the server and the port from the
 * protocol entry. Each `return null` inside the constructor arguments leaves the whole function,
 * so a missing required field gives no config at all. Unknown protocols also give null.
 */
fun ServerConfig.toDomain(
    server: GroupedServer,
    protocolEntry: ServerProtocolEntry,
): VpnNodeConfig? {
    return when (protocolEntry.protocol.lowercase(Locale.ROOT)) {
        "vless" -> {
            // VLESS requires uuid, publicKey, shortId and sni. A missing flow becomes empty, and a
            // missing fingerprint defaults to "chrome".
            VpnNodeConfig(
                nodeId = protocolEntry.nodeId,
                serverName = server.name,
                host = server.host,
                port = protocolEntry.port,
                protocolType = ProtocolType.VLESS,
                uuid = uuid ?: return null,
                publicKey = publicKey ?: return null,
                shortId = shortId ?: return null,
                sni = sni ?: return null,
                dns = dns,
                flow = flow.orEmpty(),
                fingerprint = fingerprint ?: "chrome",
            )
        }

        "hysteria2" -> {
            VpnNodeConfig(
                nodeId = protocolEntry.nodeId,
                serverName = server.name,
                host = server.host,
                port = protocolEntry.port,
                protocolType = ProtocolType.HYSTERIA2,
                sni = sni,
                password = password ?: return null,
                insecure = insecure,
                obfs = obfs,
                obfsPassword = obfsPassword,
            )
        }

        "wireguard" -> {
            // WireGuard requires the private key, address and peer public key. DNS and the
            // preshared key are optional.
            VpnNodeConfig(
                nodeId = protocolEntry.nodeId,
                serverName = server.name,
                host = server.host,
                port = protocolEntry.port,
                protocolType = ProtocolType.WIREGUARD,
                dns = dns,
                privateKey = privateKey ?: return null,
                address = address ?: return null,
                publicKey = publicKey ?: return null,
                presharedKey = presharedKey,
            )
        }

        else -> null
    }
}

/**
 * The response may hold a nested config object or flat fields. A present nested config replaces
 * the flat fields entirely, even if it lacks some of them.
 */
fun GroupedServerConfigResponseDto.toDomain(
    server: GroupedServer,
    protocolEntry: ServerProtocolEntry,
): VpnNodeConfig? {
    val configDto = config ?: ServerConfigDto(
        uuid = uuid,
        publicKey = publicKey,
        shortId = shortId,
        sni = sni,
        dns = dns,
        flow = flow,
        security = security,
        fingerprint = fingerprint,
        privateKey = privateKey,
        address = address,
        presharedKey = presharedKey,
        password = password,
        insecure = insecure,
        obfs = obfs,
        obfsPassword = obfsPassword,
    )
    // Each server field from the response overrides the stored server only when it is non-null.
    // The response's status is applied both here and to the protocol entry.
    val mergedServer = server.copy(
        name = name ?: server.name,
        country = country ?: server.country,
        city = city ?: server.city,
        host = host ?: server.host,
        status = status ?: server.status,
        tier = tier ?: server.tier,
        trafficRate = trafficRate ?: server.trafficRate,
        locked = locked ?: server.locked,
        quality = quality?.toDomain() ?: server.quality,
        capabilities = capabilities?.toDomain() ?: server.capabilities,
    )
    // The node id is kept from the original entry, so the merged config still refers to the node
    // the caller selected.
    val mergedProtocolEntry = protocolEntry.copy(
        protocol = protocol ?: protocolEntry.protocol,
        port = port ?: protocolEntry.port,
        status = status ?: protocolEntry.status,
    )
    // The DTO is first copied into a ServerConfig, and that is then checked per protocol against
    // the merged server and entry.
    return configDto.toDomain().toDomain(mergedServer, mergedProtocolEntry)
}

/**
 * Only an unquoted JSON false returns true. A missing value, JSON null and the string "false" all
 * return false, which is why freeTrafficQuotaEnabled stays on unless it is explicitly false.
 */
fun JsonElement?.isStrictJsonFalse(): Boolean {
    val primitive = this as? JsonPrimitive ?: return false
    return !primitive.isString && primitive.content == "false"
}

/**
 * Only an unquoted JSON true returns true. A quoted "true", 1, null or a missing value all return
 * false, which leaves those flags off.
 */
fun JsonElement?.isStrictJsonTrue(): Boolean {
    val primitive = this as? JsonPrimitive ?: return false
    return !primitive.isString && primitive.content == "true"
}

fun parseRevenueCatBindResponse(
    body: String,
): RevenueCatBindResult {
    // Any decoding or mapping exception is caught, and a default-constructed result is returned
    // instead of throwing.
    return runCatching {
        REVENUECAT_BIND_JSON
            .decodeFromString(RevenueCatBindResponseDto.serializer(), body)
            .toDomain()
    }.getOrDefault(RevenueCatBindResult())
}

/**
 * The two flags need an explicit true. The string fields are trimmed, and blank values become
 * null.
 */
fun RevenueCatBindResponseDto.toDomain(): RevenueCatBindResult =
    RevenueCatBindResult(
        synced = synced == true,
        activeEntitlement = activeEntitlement == true,
        planName = planName.trimToNull(),
        planExpiresAt = planExpiresAt.trimToNull(),
        productIdentifier = productIdentifier.trimToNull(),
    )

/**
 * This returns null for a null input or one that is blank after trimming.
 */
private fun String?.trimToNull(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }

/**
 * This is the threshold in seconds: resend values at or above it are read as absolute epoch
 * seconds, and smaller values as delays from now.
 */
private const val ABSOLUTE_RESEND_AT_THRESHOLD_SECONDS = 1_000_000_000L

/**
 * Unknown keys are ignored, so extra response fields are tolerated. Lenient mode also accepts
 * looser JSON syntax while parsing the bind response.
 */
private val REVENUECAT_BIND_JSON = Json {
    ignoreUnknownKeys = true
    isLenient = true
}
