/*
 * Bundles the collaborators the bootstrap flow needs into one value: a store, auth and device-id
 * sources, version, config, geo and server repositories, a connectivity StateFlow, two
 * CaseSupplier hooks and an optional BootstrapResolver.
 */
package app.bootstrap

import app.auth.AuthManager
import app.auth.DeviceIdProvider
import app.auth.DeviceIdRepository
import app.billing.GeoRepository
import app.billing.GeoRuleSetManager
import app.config.ConnectionGrant
import app.session2.CaseSupplier
import app.storage.BootstrapStore
import app.version.AppVersionProvider
import kotlinx.coroutines.flow.StateFlow

data class BootstrapDependencies(
    val appPreferencesStore: BootstrapStore,
    val sessionRepository: AuthManager,
    val authRepository: DeviceIdRepository,
    val deviceIdProvider: DeviceIdProvider,
    val appVersionProvider: AppVersionProvider,
    val appConfigRepository: ConnectionGrant,
    val geoAssetRepository: GeoRuleSetManager,
    val serverRepository: GeoRepository,
    val networkState: StateFlow<ConnectivityStatus>,
    val networkClassifier: BootstrapResolver?,
    val networkGeneration: CaseSupplier,
    val requestNetworkVerification: CaseSupplier,
)
