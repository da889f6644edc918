/*
 * Serializable record of a recent connection: shared entries hold only a country, and dedicated
 * ones also hold a server id and a display name. The init checks reject other combinations,
 * including during deserialization. matchesHistory compares dedicated entries by id and shared
 * ones by country.
 */
package app.storage

import kotlinx.serialization.Serializable

@Serializable
data class RecentConnectionEntry(
    val serverId: String? = null,
    val displayName: String? = null,
    val countryCode: String,
) {
    init {
        require(!countryCode.isBlank()) { "Recent connection country is required." }
        require(
            when (serverId) {
                null -> displayName == null
                else -> !serverId.isBlank() && displayName?.isBlank() == false
            },
        ) {
            "Shared history contains only a country; dedicated history requires identity and name."
        }
    }

    val isShared: Boolean
        get() = serverId == null

    fun matchesHistory(other: RecentConnectionEntry): Boolean =
        if (serverId != null) {
            serverId == other.serverId
        } else {
            other.serverId == null && countryCode == other.countryCode
        }
}
