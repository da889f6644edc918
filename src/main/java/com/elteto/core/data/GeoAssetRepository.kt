/*
 * Contract for preparing geo asset files. The default ensureRuleSets ignores its refs and returns
 * the directory from ensureReady.
 */
package com.elteto.core.data

import com.elteto.core.model.GeoRuleSetRef
import java.io.File

interface GeoAssetRepository {
    suspend fun warmUp(): GeoAssetPaths
    suspend fun ensureReady(): GeoAssetPaths
    suspend fun ensureRuleSets(refs: Collection<GeoRuleSetRef>): File = ensureReady().directory
    suspend fun currentReadiness(): GeoAssetReadiness
}
