package com.elteto.core.data

import java.io.File

/**
 * Paths of the geo data files.
 */
data class GeoAssetPaths(
    val geoIpFile: File,
    val geoSiteFile: File,
) {
    /** Parent directory of [geoIpFile], or the absolute file itself if it has no parent. */
    val directory: File
        get() = geoIpFile.absoluteFile.parentFile ?: geoIpFile.absoluteFile
}
