/*
 * Pairs the geo IP file with the geo site file as one value.
 */
package app.billing

import java.io.File

data class GeoAssetPaths(
    val geoIpFile: File,
    val geoSiteFile: File,
)
