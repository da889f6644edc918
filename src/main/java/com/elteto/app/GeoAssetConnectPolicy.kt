/*
 * Two flags that deriveGeoAssetConnectPolicy always sets as opposites.
 */
package com.elteto.app

data class GeoAssetConnectPolicy(
    val requiresReady: Boolean,
    val allowsDegradedFallback: Boolean
)
