/*
 * Holds one recent-connection history item, stored as JSON with snake_case keys, in one of two
 * shapes. A shared entry has only a country. A dedicated entry also has a non-blank server id and
 * display name. The init block rejects any other mix.
 */
package com.elteto.core.storage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RecentConnectionEntry(
    @SerialName("server_id") val serverId: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("country_code") val countryCode: String,
) {
    public val isShared: Boolean
        get() = serverId == null

    init {
        require(countryCode.isNotBlank()) { "Recent connection country is required." }
        require(
            serverId?.isNotBlank() == true && displayName?.isNotBlank() == true ||
                serverId == null && displayName == null,
        ) { "Shared history contains only a country; dedicated history requires identity and name." }
    }

    /**
     * Dedicated entries match on server id alone, so a renamed server keeps its identity. A shared
     * entry matches only another shared entry with the same country, e.g. shared("HU") matches
     * shared("HU") but not a dedicated HU entry.
     */
    internal fun sameIdentity(other: RecentConnectionEntry): Boolean =
        serverId?.let { it == other.serverId } ?: (other.serverId == null && countryCode == other.countryCode)

    public companion object {
        public fun shared(countryCode: String): RecentConnectionEntry =
            RecentConnectionEntry(countryCode = countryCode)
    }
}
