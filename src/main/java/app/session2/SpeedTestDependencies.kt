/*
 * Groups five store, repository, policy and network-status collaborators into one internal value
 * that compares and copies by field.
 */
package app.session2

import app.billing.GeoRepository
import app.billing.SpeedTestRepository
import app.storage.BootstrapStore
import app.vpn.ReconnectPolicy

internal data class SpeedTestDependencies(
    val appPreferencesStore: BootstrapStore,
    val serverRepository: GeoRepository,
    val speedTestRepository: SpeedTestRepository,
    val vpnController: ReconnectPolicy,
    val networkTypeObserver: NetworkStatusProvider,
)
