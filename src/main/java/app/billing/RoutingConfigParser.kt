/*
 * Fetches the dedicated node regions from the remote API and normalizes them into a RegionList,
 * dropping regions that have no usable id and replacing missing or out-of-range values with
 * defaults.
 */
package app.billing

import app.model.DedicatedRegion
import app.model.RegionList
import app.storage.RemoteSource

class RoutingConfigParser(
    private val repository: RemoteSource
) {
    suspend fun parse(): RegionList {
        val list = repository.api.getDedicatedNodeRegions()
        // Protocols are trimmed, lowercased and reduced to vless and wireguard without duplicates,
        // so " VLESS" and "vless" become a single entry.
        return RegionList(
            regions = list.regions.orEmpty().mapNotNull { region ->
                val code = region.regionId?.trim()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                // A blank name falls back to the uppercased code, so id "eu-1" gets the name
                // "EU-1"; a ready estimate of zero or less becomes 180.
                DedicatedRegion(
                    code = code,
                    name = region.name?.trim()?.takeIf { it.isNotEmpty() } ?: code.uppercase(),
                    country = region.countryCode?.trim()?.uppercase().orEmpty(),
                    recommended = region.recommended == true,
                    available = region.available == true,
                    estimatedReadySeconds = region.estimatedReadySeconds?.takeIf { it > 0 } ?: 180
                )
            },
            promoUntil = list.promoUntil?.trim()?.takeIf { it.isNotEmpty() },
            maxPerUser = list.maxPerUser?.takeIf { it > 0 } ?: 1,
            ipChangeLimit = list.ipChangeLimit?.takeIf { it >= 0 } ?: 2,
            trafficQuotaBytes = list.trafficQuotaBytes?.takeIf { it >= 0L } ?: 0L,
            gracePeriodSeconds = list.gracePeriodSeconds?.takeIf { it >= 0L } ?: 0L,
            protocols = list.protocols.orEmpty().map { it.trim().lowercase() }
                .filter { it == "vless" || it == "wireguard" }
                .distinct()
        )
    }
}
