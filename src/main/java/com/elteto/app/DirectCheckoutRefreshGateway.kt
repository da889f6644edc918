/*
 * Three suspend refresh calls; only the profile refresh returns data.
 */
package com.elteto.app

import com.elteto.core.model.ProfileInfo

internal interface DirectCheckoutRefreshGateway {
    suspend fun refreshProfile(): ProfileInfo
    suspend fun refreshTrafficState()
    suspend fun refreshGroupedServers()
}
