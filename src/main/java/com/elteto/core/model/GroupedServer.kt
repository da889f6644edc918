/*
 * Serializable grouped server model with helpers for naming and protocol choice. Name helpers pick
 * a localized city or an i18n name for the requested or system language, falling back to the plain
 * name. Protocol helpers keep only vless, hysteria2 and wireguard entries, prefer online ones,
 * then pick by user preference or a fixed priority. The constants hold category, pool, lock-reason
 * and network-access strings.
 */
package com.elteto.core.model

import java.util.Locale
import kotlinx.serialization.Serializable

const val SERVER_CATEGORY_FREE_SHARED = "free_shared"
const val SERVER_CATEGORY_INDEPENDENT_FREE = "independent_free"
const val SERVER_CATEGORY_INDEPENDENT_PRO = "independent_pro"
const val AUTO_SELECT_POOL_FREE_SHARED = "free_shared"
const val AUTO_SELECT_POOL_INDEPENDENT = "independent"
const val FAIR_USE_REASON = "fair_use"
const val NETWORK_ACCESS_DENIED = "denied"
const val NETWORK_ACCESS_SHARED_ONLY = "shared_only"
const val NETWORK_ACCESS_FULL = "full"

/**
 * Localized city for list rows: [ServerDisplayLocation.cityLocalized] when
 * precision is "city", otherwise null.
 */
val ServerDisplayLocation.localizedCity: String?
    get() {
        val localized = cityLocalized?.trim().orEmpty()
        // A localized name is dropped unless precision is exactly city, so localizedFullName falls
        // back to naming.fullName.
        if (localized.isNotEmpty() && precision == "city") return localized
        return null
    }

/**
 * Localized city + short English label (typed data from [ServerDisplayNaming.shortName]).
 * Example: city = "广州", shortName = "Guangzhou·Premium" → "广州 · Guangzhou·Premium".
 */
val ServerDisplay.localizedFullName: String?
    get() {
        // Without a localized city the result is naming.fullName, which may itself be null.
        val city = location?.localizedCity ?: return naming?.fullName
        val shortTail = naming?.shortName?.trim().orEmpty()
        // With a blank shortName, fullName wins over the bare city; the city is used only when
        // fullName is null.
        return if (shortTail.isNotEmpty()) "$city · $shortTail" else (naming?.fullName ?: city)
    }

fun GroupedServer.localizedNameForLanguageTag(languageTag: String? = null): String {
    return localizedServerName(name, nameI18n, languageTag)
}

fun localizedServerName(
    name: String,
    nameI18n: Map<String, String>?,
    languageTag: String? = null,
): String {
    val names = nameI18n.orEmpty()
    if (names.isEmpty()) {
        return name
    }

    val requestedTag = if (languageTag.isNullOrBlank() || languageTag == "system") {
        Locale.getDefault().toLanguageTag()
    } else {
        languageTag
    }
    // Null, blank or system first becomes the default locale tag; any zh tag, such as zh-Hant-TW,
    // maps to zh-Hans and any en tag to en, while others like fr-FR stay as given.
    val wireTag = when {
        requestedTag.lowercase(Locale.US).startsWith("zh") -> "zh-Hans"
        requestedTag.lowercase(Locale.US).startsWith("en") -> "en"
        else -> requestedTag
    }

    // Lookup order is mapped tag, en, zh-Hans, then the plain name; fr-FR with only en present
    // returns the en value.
    return names[wireTag] ?: names["en"] ?: names["zh-Hans"] ?: name
}

val GroupedServer.isOnline: Boolean
    get() = status == "online"

val GroupedServer.isFreeShared: Boolean
    get() {
        val serverDisplay = display ?: return false
        // Only schema version 1 displays count; any other version is never free shared.
        return serverDisplay.schemaVersion == 1 && serverDisplay.category == SERVER_CATEGORY_FREE_SHARED
    }

fun GroupedServer.preferredAndroidProtocol(preferredProtocol: String?): ServerProtocolEntry? {
    // Online supported entries come first; if none is online, all supported ones are used, so an
    // offline entry can be returned.
    val source = if (androidSupportedOnlineProtocols.isNotEmpty()) {
        androidSupportedOnlineProtocols
    } else {
        androidSupportedProtocols
    }
    if (source.isEmpty()) {
        return null
    }
    val preferred = normalizeAndroidProtocolPreference(preferredProtocol)
    // A preferred protocol matching case-insensitively wins; with no match the priority pick below
    // applies.
    if (preferred != "auto") {
        source.firstOrNull { it.protocol.equals(preferred, ignoreCase = true) }?.let { return it }
    }
    // Lowest priority wins: vless 0, wireguard 1, hysteria2 2; [hysteria2, wireguard] yields
    // wireguard, and ties keep the first entry.
    return source.minByOrNull { it.androidProtocolPriority }
}

fun List<GroupedServer>.filterAndroidSupportedServers(): List<GroupedServer> {
    return filter { it.hasAndroidSupportedProtocol }
}

val GroupedServer.onlineProtocols: List<ServerProtocolEntry>
    get() = protocols.filter { it.status == "online" }

val GroupedServer.androidSupportedProtocols: List<ServerProtocolEntry>
    get() = protocols.filter { it.isAndroidSupported() }

val GroupedServer.hasAndroidSupportedProtocol: Boolean
    get() = androidSupportedProtocols.isNotEmpty()

val GroupedServer.androidSupportedOnlineProtocols: List<ServerProtocolEntry>
    get() = onlineProtocols.filter { it.isAndroidSupported() }

val GroupedServer.preferredAndroidProtocol: ServerProtocolEntry?
    get() = preferredAndroidProtocol("auto")

fun ServerProtocolEntry.isAndroidSupported(): Boolean {
    return when (protocol.lowercase()) {
        "vless",
        "hysteria2",
        "wireguard",
            -> true
        else -> false
    }
}

private val ServerProtocolEntry.androidProtocolPriority: Int
    get() {
        return when (protocol.lowercase()) {
        "vless" -> 0
        "wireguard" -> 1
        "hysteria2" -> 2
        else -> Int.MAX_VALUE
        }
    }

/**
 * Only vless and wireguard stay as preferences; null, blank, hysteria2 and anything else become
 * auto.
 */
private fun normalizeAndroidProtocolPreference(value: String?): String {
    val normalized = value?.trim()?.lowercase()
    if (normalized == "vless") {
        return "vless"
    }
    if (normalized == "wireguard") {
        return "wireguard"
    }
    return "auto"
}

@Serializable
data class GroupedServer(
    val id: String,
    val name: String,
    val nameI18n: Map<String, String>? = null,
    val country: String,
    val city: String,
    val host: String,
    val status: String,
    val tier: Int = 0,
    val trafficRate: Double? = null,
    val locked: Boolean = false,
    val lockedReason: String? = null,
    val recommended: Boolean = false,
    val quality: ServerQuality? = null,
    val capabilities: ServerCapabilities? = null,
    val groupKey: String? = null,
    val display: ServerDisplay? = null,
    val protocols: List<ServerProtocolEntry> = emptyList(),
) {
    /**
     * The literal equals FAIR_USE_REASON; a lock with any other reason is not a fair-use lock.
     */
    val isFairUseLocked: Boolean get() = locked && lockedReason == "fair_use"
}
