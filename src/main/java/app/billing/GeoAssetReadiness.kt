/*
 * Holds readiness flags for both geo assets and their optional paths.
 */
package app.billing

data class GeoAssetReadiness(
    val geoIpReady: Boolean,
    val geoSiteReady: Boolean,
    val paths: GeoAssetPaths?,
)
