package com.elteto.feature.servers

import com.elteto.core.model.AutoSelectPlan
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.NetworkAccess
import com.elteto.core.model.PassiveServerLatencySnapshot
import com.elteto.core.model.QuickConnectResolver
import com.elteto.core.model.QuickConnectTarget
import com.elteto.core.model.ServerProtocolEntry
import com.elteto.core.model.ServerSectionOrder
import com.elteto.core.model.SharedNodeAutoConnect
import com.elteto.core.model.androidSupportedOnlineProtocols
import com.elteto.core.model.androidSupportedProtocols
import com.elteto.core.model.brandedProtocolDisplayName
import com.elteto.core.model.isFreeShared
import com.elteto.core.model.isOnline
import com.elteto.core.model.localizedCity
import com.elteto.core.model.localizedFullName
import com.elteto.core.model.localizedNameForLanguageTag
import com.elteto.core.model.serverSectionKey
import java.util.Locale

const val SERVER_LIST_EMPTY_MESSAGE = "暂无可用线路"
const val SERVER_LIST_REFRESH_FAILED_WITH_CACHE_MESSAGE = "线路更新失败，显示的是上次的列表"
private const val SERVER_LIST_EMPTY_RETRY_MILLIS = 30_000L
private const val SERVER_LIST_FRESH_MILLIS = 30_000L
private const val SERVER_LIST_SILENT_RETRIES = 2
private const val SERVER_LIST_SILENT_RETRY_BACKOFF_MILLIS = 3_000L

internal fun serverRefreshSuccessMessage(
    refreshedServerCount: Int,
    notifyOnSuccess: Boolean,
): String? {
    // A zero count always produces a message, even when success notices are off.
    if (refreshedServerCount == 0) return "暂无可用服务器，请稍后再试。"
    if (notifyOnSuccess) return "服务器列表已更新。"
    return null
}

internal fun serverRefreshFailureMessage(hasCachedServers: Boolean): String {
    if (hasCachedServers) return SERVER_LIST_REFRESH_FAILED_WITH_CACHE_MESSAGE
    return "无法加载服务器列表。请检查网络后重试。"
}

internal fun buildServerListUiState(
    servers: List<GroupedServer>,
    selectedServerId: String?,
    favoriteIds: Set<String>,
    hasPremiumAccess: Boolean,
    passiveLatencies: Map<String, PassiveServerLatencySnapshot>,
    appLanguageTag: String = "system",
    networkAccess: NetworkAccess = NetworkAccess(true, "full", null, true),
    freeSharedNodesEnabled: Boolean = true,
    suppressSharedNodes: Boolean = false,
    autoConnect: SharedNodeAutoConnect? = null,
    autoSelect: AutoSelectPlan? = null,
    autoSelectEnabled: Boolean = false,
    connectionMode: String = "auto",
    preferredProtocol: String? = "auto",
    searchText: String,
    activeFilter: ServerFilter,
    isRefreshing: Boolean,
    message: String?,
    searchIndex: ServerSearchIndex = ServerSearchIndex(),
): ServerListUiState {
    val hasAutoSelect = autoSelect != null && autoSelectEnabled
    // When auto-select is the active mode, rows get a null selection so no single server looks
    // selected, while the state below still carries the real selectedServerId.
    val autoSelectSelected = hasAutoSelect && connectionMode == "auto"
    val serverItems = servers
        .map {
            it.toUiModel(
                selectedServerId = if (autoSelectSelected) null else selectedServerId,
                favoriteIds = favoriteIds,
                hasPremiumAccess = hasPremiumAccess,
                passiveLatency = passiveLatencies[it.id],
                appLanguageTag = appLanguageTag,
                networkAccess = networkAccess,
                freeSharedNodesEnabled = freeSharedNodesEnabled,
            )
        }
        .filterNot { suppressSharedNodes && it.isShared }
    val filtered = searchIndex
        .search(serverItems, searchText)
        .filterBySegment(activeFilter)
    // The recommendation works from the raw server list, not the searched or segmented list, so a
    // search never changes the quick-connect target.
    val recommendedEligibleServers = servers.filterNot { suppressSharedNodes && it.isFreeShared }
    val effectiveAutoConnect = if (suppressSharedNodes) null else autoConnect
    val quickConnect = QuickConnectResolver.resolve(
        snapshot = GroupedServerSnapshot(
            servers = recommendedEligibleServers,
            networkAccess = networkAccess,
            autoConnect = effectiveAutoConnect,
        ),
        freeSharedNodesEnabled = freeSharedNodesEnabled,
        preferredProtocol = preferredProtocol,
    )
    val recommendedId = (quickConnect as? QuickConnectTarget.Server)?.server?.id
    // A recommendation that is hidden, locked, offline or otherwise not selectable yields null
    // rather than a disabled row.
    val recommended = recommendedId
        ?.let { id -> serverItems.firstOrNull { it.id == id && it.isSelectable } }
    val groupedBySection = filtered.groupBy { it.sectionKey }
    // ServerSectionOrder.order must return only keys taken from groupedBySection, or getValue
    // below throws.
    val sections = groupedBySection
        .map { (key, value) ->
            ServerSectionOrder.Section(key, value.any { !it.isShared })
        }
        .let(ServerSectionOrder::order)
        .map { key ->
            val itemsInSection = groupedBySection.getValue(key)
            ServerSectionUiModel(
                key = key,
                title = itemsInSection.firstOrNull()?.sectionTitle?.ifBlank { null }
                    ?: ServerSectionOrder.fallbackTitle(key, resolvedLanguageTag(appLanguageTag)),
                reliabilityTitle = itemsInSection.firstOrNull()?.reliabilityTitle,
                reliabilityMessage = itemsInSection.firstOrNull()?.reliabilityMessage,
                items = itemsInSection,
            )
        }
    return ServerListUiState(
        autoSelectEnabled = hasAutoSelect,
        autoSelectSelected = autoSelectSelected,
        allServers = filtered,
        favoriteServers = serverItems.filter { it.isFavorite },
        recommendedServer = recommended,
        hasAutomaticRecommendation = quickConnect is QuickConnectTarget.AutoConnectPlan,
        // Section grouping is hidden while a search query is active.
        groupedServers = if (searchText.isBlank()) sections else emptyList(),
        selectedServerId = selectedServerId,
        isRefreshing = isRefreshing,
        message = message,
        searchText = searchText,
        activeFilter = activeFilter,
        freeSharedMode = suppressSharedNodes,
        showPremiumSafetyMessage = !hasPremiumAccess,
    )
}

internal fun List<ServerItemUiModel>.filterBySearch(query: String): List<ServerItemUiModel> =
    ServerSearchIndex().search(this, query)

internal fun List<ServerItemUiModel>.filterBySegment(filter: ServerFilter): List<ServerItemUiModel> = when (filter) {
    ServerFilter.ALL -> this
    // Any tier of zero or below counts as free, so negative tiers land in FREE, not PRO.
    ServerFilter.FREE -> filter { it.tier <= 0 }
    ServerFilter.PRO -> filter { it.tier > 0 }
}

internal fun GroupedServer.toUiModel(
    selectedServerId: String?,
    favoriteIds: Set<String>,
    hasPremiumAccess: Boolean,
    passiveLatency: PassiveServerLatencySnapshot?,
    appLanguageTag: String = "system",
    networkAccess: NetworkAccess = NetworkAccess(true, "full", null, true),
    freeSharedNodesEnabled: Boolean = true,
): ServerItemUiModel {
    val onlineSupportedProtocols = androidSupportedOnlineProtocols
    val visibleProtocols = onlineSupportedProtocols.ifEmpty { androidSupportedProtocols }
    // This is true only when both the online list and the full supported list are empty.
    val hasUnsupportedProtocol = visibleProtocols.isEmpty()
    val serverIsFreeShared = isFreeShared
    // Fair-use locks only apply to non-shared servers.
    val networkLocked = !serverIsFreeShared &&
        (isFairUseLocked || locked && networkAccess.reason == "fair_use")
    // networkLocked feeds into premiumLocked, so a fair-use lock also shows the "Locked" status
    // and blocks selection.
    val premiumLocked = (locked && !hasPremiumAccess) || networkLocked
    // Whenever a passive snapshot exists, its latency is used and the quality latency is ignored.
    val measuredLatencyMs = if (passiveLatency != null) passiveLatency.latencyMs else quality?.latencyMs
    // A one-server snapshot lets the shared canStartConnection rule decide selectability for this
    // row.
    val allowedByNetwork = GroupedServerSnapshot(
        servers = listOf(this),
        networkAccess = networkAccess,
    ).canStartConnection(this, freeSharedNodesEnabled)
    val hasV1Display = display?.schemaVersion == 1
    val v1LocationPrimaryText = display?.location?.localizedCity
        ?: display?.location?.primaryText
        ?: display?.localizedFullName
        ?: display?.naming?.shortName
        ?: localizedNameForLanguageTag(appLanguageTag)
    val v1LocationCountryCode = display?.location?.countryCode ?: country
    // Free shared servers never show a city, so their displayName falls to shortName or the
    // localized name, and a plain location reads like "DE · ".
    val v1LocationCity = if (serverIsFreeShared) {
        ""
    } else if (hasV1Display) {
        display?.location?.localizedCity ?: display?.location?.city ?: ""
    } else {
        city
    }
    val displayName = display?.naming?.shortName ?: v1LocationCity.ifBlank {
        localizedNameForLanguageTag(appLanguageTag)
    }
    return ServerItemUiModel(
        id = id,
        name = v1LocationPrimaryText,
        country = v1LocationCountryCode,
        city = v1LocationCity,
        displayName = displayName,
        location = display?.location?.localizedCity
            ?: display?.location?.primaryText
            ?: "$v1LocationCountryCode · $v1LocationCity",
        statusLabel = when {
            premiumLocked -> "Locked"
            !isOnline -> "Offline"
            else -> "Available"
        },
        protocolLabelRu = visibleProtocols.toProtocolLabel(),
        latencyLabel = buildString {
            measuredLatencyMs?.let { append("Latency ${it}ms") }
            quality?.score?.let {
                if (isNotBlank()) append(" · ")
                append("Score ${"%.1f".format(it)}")
            }
        }.ifBlank { null },
        latencyMs = measuredLatencyMs,
        tier = tier,
        sectionKey = serverSectionKey(),
        sectionTitle = display?.sectionTitle?.ifBlank { null }
            ?: ServerSectionOrder.fallbackTitle(serverSectionKey(), resolvedLanguageTag(appLanguageTag)),
        reliabilityTitle = display?.reliability?.takeIf { it.noticeRequired }?.title,
        reliabilityMessage = display?.reliability?.takeIf { it.noticeRequired }?.message,
        searchTokens = listOfNotNull(
            display?.naming?.fullName,
            display?.naming?.shortName,
            display?.naming?.index?.toString(),
            name,
            display?.location?.primaryText,
            display?.location?.city,
            display?.location?.cityLocalized,
        ),
        isPrivate = !serverIsFreeShared,
        isSelectable = !premiumLocked && allowedByNetwork && isOnline && !hasUnsupportedProtocol,
        isShared = serverIsFreeShared,
        isSelected = id == selectedServerId,
        isFavorite = !serverIsFreeShared && id in favoriteIds,
        lockReason = when {
            !isOnline -> LockReasonText.OFFLINE.localized(resolvedLanguageTag(appLanguageTag))
            networkLocked -> LockReasonText.FAIR_USE.localized(resolvedLanguageTag(appLanguageTag))
            !allowedByNetwork -> LockReasonText.NETWORK_ACCESS.localized(resolvedLanguageTag(appLanguageTag))
            premiumLocked -> LockReasonText.HIGHER_PLAN.localized(resolvedLanguageTag(appLanguageTag))
            hasUnsupportedProtocol -> LockReasonText.UNSUPPORTED_PROTOCOL.localized(resolvedLanguageTag(appLanguageTag))
            else -> null
        },
        showOpenPlans = !serverIsFreeShared && isOnline && !hasUnsupportedProtocol && !networkLocked &&
            (display?.schemaVersion ?: 1) == 1 && (premiumLocked || !allowedByNetwork),
        showFairUseInfo = networkLocked && isOnline,
    )
}

/**
 * An empty protocol list still yields a label, and duplicate brand names are shown once.
 */
private fun List<ServerProtocolEntry>.toProtocolLabel(): String = if (isEmpty()) {
    "${brandedProtocolDisplayName("vless")} unavailable"
} else {
    map { brandedProtocolDisplayName(it.protocol) }
        .distinct()
        .joinToString(" · ")
}

/**
 * Blank or "system" means the device locale at the time of the call.
 */
internal fun resolvedLanguageTag(appLanguageTag: String): String =
    if (appLanguageTag.isBlank() || appLanguageTag == "system") {
        Locale.getDefault().toLanguageTag()
    } else {
        appLanguageTag
    }
