/*
 * Holds two optional URL strings, both null by default.
 */
package com.elteto.core.storage

data class GeoAssetRemoteConfig(
    val geoIpUrl: String? = null,
    val geoSiteUrl: String? = null,
)
