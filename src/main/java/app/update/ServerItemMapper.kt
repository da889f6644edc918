/*
 * Turns one grouped server into the list-row model, combining route data with selection,
 * favorites, payment state, passive latency, app language and network access. Lock state, fair
 * use, online state and access are worked out first, and the labels, status, note and flags are
 * derived from them. The object holds no state. resolveLanguageTag feeds the section title and the
 * status note language.
 */
package app.update

import app.model.GroupedServer
import app.model.GroupedServerSnapshot
import app.model.NetworkAccess
import app.model.PassiveServerLatencySnapshot
import app.model.RouteHelper
import app.servers.ServerItemUiModel
import app.servers.ServerStatusNote
import java.util.Locale
import kotlin.math.pow

internal object ServerItemMapper {
    /**
     * A blank tag or "system" is replaced by the device locale's tag, such as "en-US". Any other
     * tag is passed through unchanged.
     */
    internal fun resolveLanguageTag(tag: String): String =
        if (tag.isBlank() || tag == "system") Locale.getDefault().toLanguageTag() else tag

    /**
     * Rounds to one decimal and returns Float.toString. For example, 1.25f scales to 12.5,
     * truncates to 12, has a remainder of 0.5 and so gives 1.3. For -1.25f the remainder is -0.5,
     * so the result is -1.2.
     */
    internal fun formatFloat(value: Float): String {
        if (value.isNaN()) return "NaN"
        if (value.isInfinite()) return if (value < 0) "-Infinity" else "Infinity"
        val decimals = 1
        val factor = 10f.pow(decimals)
        // Rounds half up from the value truncated toward zero
        val scaled = value * factor
        val truncated = scaled.toInt()
        // An Int divided by the Float factor gives a Float, so the result keeps its decimal.
        val rounded = (if (scaled - truncated >= 0.5f) truncated + 1 else truncated) / factor
        return if (decimals > 0) rounded.toString()
            else rounded.toInt().toString()
    }

    internal fun buildServerItem(
        server: GroupedServer,
        selectedServerId: String?,
        favoriteIds: Set<String>,
        paid: Boolean,
        latencyResult: PassiveServerLatencySnapshot?,
        appLanguageTag: String,
        networkAccess: NetworkAccess,
        isNetworkAccessSessionValid: Boolean
    ): ServerItemUiModel {
        // Available protocols
        val onlineProtocols = RouteHelper.filterOnlineSupported(server)
        // Falls back to every supported protocol when none is online, so offline servers still
        // list their protocols.
        val allProtocols = if (onlineProtocols.isNotEmpty()) onlineProtocols
            else RouteHelper.filterSupported(server)

        // Lock logic
        val isFreeShared = RouteHelper.isFreeSharedRoute(server)
        val rawLocked = server.locked
        // Free shared routes never count as fair use. Otherwise fair use needs a raw lock, with
        // "fair_use" given as the reason by either the server or network access.
        val fairUse = !isFreeShared && (rawLocked && server.lockedReason == "fair_use"
            || rawLocked && networkAccess.reason == "fair_use")
        // Paying users unlock ordinary locks but not fair-use locks.
        val locked = (rawLocked && !paid) || fairUse

        val isOnline = RouteHelper.isOnlineRoute(server)
        // Latency: the passive result when present, else the server's quality data
        val latencyMs = if (latencyResult != null) latencyResult.latencyMs else server.quality?.latencyMs

        // Access control
        val principalProtocols = GroupedServerSnapshot(ServerSnapshots.entriesFor(server), networkAccess)
        // Access is decided by a snapshot of this server's entries against the current network
        // access and session validity.
        val actualAccess = principalProtocols.isServerAllowed(server, isNetworkAccessSessionValid)

        val display = server.display
        val schema = display?.schemaVersion ?: 0

        // City label
        val cityName = display?.location?.let { RouteHelper.getCityName(it) }
        // The name falls back through the resolved city, the primary text, the location label and
        // the display name, then a localized server name.
        val localizedCity = cityName
            ?: display?.location?.primaryText
            ?: display?.let { RouteHelper.getLocationLabel(it) }
            ?: display?.naming?.displayName
            ?: RouteHelper.localizeName(appLanguageTag, server)

        val countryCode = display?.location?.countryCode ?: server.country
        // Free shared routes show no city; schema 1 prefers the resolved city name
        val city = when {
            isFreeShared -> ""
            schema != 1 -> server.city
            cityName != null -> cityName
            else -> display?.location?.city ?: ""
        }
        // Without a city name or primary text this reads like "DE · Berlin", or "DE · " when the
        // city is empty.
        val locationLabel = cityName
            ?: display?.location?.primaryText
            ?: "$countryCode · $city"

        // Section
        val sectionKey = display?.sectionKey?.trim()?.takeIf { it.isNotEmpty() }
            ?: when {
                // Used when the display key is absent or only whitespace. Free shared is checked
                // before dedicated.
                RouteHelper.isFreeSharedRoute(server) -> "free_shared_nodes"
                RouteHelper.isDedicatedRoute(server) -> "dedicated_nodes"
                else -> "independent_nodes"
            }
        // A blank title falls back to the built-in title for the key in the resolved language.
        val sectionTitle = display?.sectionTitle
            ?.takeIf { it.isBlank().not() }
            ?: RouteHelper.getSectionTitle(sectionKey, resolveLanguageTag(appLanguageTag))

        // Connection status
        val connectionStatus = when {
            // A locked server shows "Locked" even when it is offline.
            locked -> "Locked"
            !isOnline -> "Offline"
            else -> "Available"
        }

        // Protocol label
        val vlessLabel = if (allProtocols.isEmpty()) {
            RouteHelper.protocolLabel("vless") + " unavailable"
        } else {
            // Labels are deduplicated, so two entries for one protocol show once.
            allProtocols.map { RouteHelper.protocolLabel(it.protocol) }.distinct().joinToString(" · ")
        }

        // Quality / latency / score
        val quality = server.quality
        // Latency 42 with score 3.456 gives "Latency 42ms · Score 3.5". String.format uses the
        // default locale's decimal mark. With neither value the result is null.
        val qualityText = StringBuilder().apply {
            val latency = latencyMs
            if (latency != null) append("Latency ${latency}ms")
            val score = quality?.score
            if (score != null) {
                if (this.isNotBlank()) append(" · ")
                append("Score " + String.format("%.1f", score.toDouble()))
            }
        }.toString().takeIf { it.isBlank().not() }

        // Reliability
        val reliability = display?.reliability?.takeIf { it.visible }
        // Hidden reliability data leaves both state and message null.
        val reliabilityState = reliability?.state
        val reliabilityMessage = reliability?.message

        // Search text
        val searchText = listOfNotNull(
            display?.naming?.subtitle,
            display?.naming?.displayName,
            display?.naming?.priority?.toString(),
            server.name,
            display?.location?.primaryText,
            display?.location?.city,
            display?.location?.cityLocalized,
        )

        // The display name comes first. A blank city falls back to the localized server name.
        val displayName = display?.naming?.displayName
            ?: if (city.isBlank()) RouteHelper.localizeName(appLanguageTag, server) else city

        // Selecting a server needs access, no lock, the server online and at least one protocol.
        val canSelect = actualAccess && !locked && isOnline && allProtocols.isNotEmpty()
        // Here a missing display counts as schema 1, unlike the schema value above, which defaults
        // to 0.
        val upgradeRequired = !isFreeShared && isOnline && allProtocols.isNotEmpty() && !fairUse &&
            (display?.schemaVersion ?: 1) == 1 && (locked || !actualAccess)

        // Only the first matching reason is shown, so offline hides fair use, access and lock
        // notes.
        val vlessStatusNote: ServerStatusNote? = when {
            !isOnline -> ServerStatusNote.OFFLINE
            fairUse -> ServerStatusNote.FAIR_USE
            !actualAccess -> ServerStatusNote.NETWORK_ACCESS
            locked -> ServerStatusNote.HIGHER_PLAN
            allProtocols.isEmpty() -> ServerStatusNote.UNSUPPORTED_PROTOCOL
            else -> null
        }
        val statusNote = vlessStatusNote?.let { note ->
            val resolvedTag = resolveLanguageTag(appLanguageTag).substringBefore('-').lowercase()
            // Only the primary subtag is compared, so "zh-Hant-TW" picks the zh text. Unmatched
            // languages get the base text.
            val localized = when (resolvedTag) {
                "tr" -> note.tr
                "zh" -> note.zh
                "ar" -> note.ar
                "fa" -> note.fa
                else -> note.base
            }
            // Only the unsupported-protocol text is a format template, filled with the vless
            // label.
            if (note == ServerStatusNote.UNSUPPORTED_PROTOCOL) {
                localized.format(RouteHelper.protocolLabel("vless"))
            } else {
                localized
            }
        }

        // Every non-free-shared row shows the upgrade button. Free shared rows are never
        // favorites, and fair use is flagged only while the server is online.
        return ServerItemUiModel(
            id = server.id,
            name = localizedCity,
            country = countryCode,
            city = city,
            locationLabel = locationLabel,
            displayName = displayName,
            connectionStatus = connectionStatus,
            vlessLabel = vlessLabel,
            qualityText = qualityText,
            latencyMs = latencyMs,
            tier = server.tier,
            sectionKey = sectionKey,
            sectionTitle = sectionTitle,
            reliabilityState = reliabilityState,
            reliabilityMessage = reliabilityMessage,
            isFreeShared = isFreeShared,
            showUpgrade = isFreeShared.not(),
            isSelected = server.id == selectedServerId,
            isAvailable = canSelect,
            isFavorite = !isFreeShared && favoriteIds.contains(server.id),
            statusNote = statusNote,
            requiresUpgrade = upgradeRequired,
            isFairUse = fairUse && isOnline,
            searchText = searchText,
        )
    }
}
