/*
 * Tracks whether the geo IP and geo site assets are ready; isReady requires both.
 */
package com.elteto.core.data

data class GeoAssetReadiness(
    val geoIpReady: Boolean = false,
    val geoSiteReady: Boolean = false,
    val paths: GeoAssetPaths? = null,
) {
    val isReady: Boolean
        get() = geoIpReady && geoSiteReady
}
