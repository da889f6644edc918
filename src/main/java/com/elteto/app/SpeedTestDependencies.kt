/*
 * Groups the preference store, server and speed-test repositories, VPN controller and network-type
 * observer into one value whose five properties are vals and cannot be reassigned.
 */
package com.elteto.app

import com.elteto.core.data.ServerRepository
import com.elteto.core.data.SpeedTestRepository
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.vpn.api.VpnController

data class SpeedTestDependencies(
    val appPreferencesStore: AppPreferencesStore,
    val serverRepository: ServerRepository,
    val speedTestRepository: SpeedTestRepository,
    val vpnController: VpnController,
    val networkTypeObserver: NetworkTypeObserver
)
