/*
 * Declares a suspending source for the current geo asset remote configuration.
 */
package com.elteto.core.storage

interface GeoAssetConfigStore {
    suspend fun currentGeoAssetConfig(): GeoAssetRemoteConfig
}
