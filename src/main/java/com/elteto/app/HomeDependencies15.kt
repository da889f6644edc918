/*
 * Asks the given GrowthRepository to refresh its status once per call.
 */
package com.elteto.app

import com.elteto.core.data.GrowthRepository

internal suspend fun refreshNodeGuaranteeTrustMarkerOnce(growthRepository: GrowthRepository) {
    growthRepository.refreshStatus()
}
