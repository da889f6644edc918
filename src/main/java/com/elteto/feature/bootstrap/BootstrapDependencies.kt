/*
 * Bundles the preference store, session, auth, config, geo-asset and server repositories, and the
 * device-id and app-version providers into one value. It also holds network hooks whose defaults
 * are inert, so those four can be left out when building it.
 */
package com.elteto.feature.bootstrap

import com.elteto.core.auth.AppVersionProvider
import com.elteto.core.auth.AuthRepository
import com.elteto.core.auth.DeviceIdProvider
import com.elteto.core.auth.SessionRepository
import com.elteto.core.data.AppConfigRepository
import com.elteto.core.data.GeoAssetRepository
import com.elteto.core.data.ServerRepository
import com.elteto.core.storage.AppPreferencesStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Without overrides, each instance gets its own flow fixed at ONLINE and no classifier; the
 * generation reads 0 on every call, and a verification request does nothing.
 */
data class BootstrapDependencies(
    val appPreferencesStore: AppPreferencesStore,
    val sessionRepository: SessionRepository,
    val authRepository: AuthRepository,
    val deviceIdProvider: DeviceIdProvider,
    val appVersionProvider: AppVersionProvider,
    val appConfigRepository: AppConfigRepository,
    val geoAssetRepository: GeoAssetRepository,
    val serverRepository: ServerRepository,
    val networkState: StateFlow<BootstrapNetworkState> = MutableStateFlow(BootstrapNetworkState.ONLINE),
    val networkClassifier: BootstrapNetworkClassifier? = null,
    val networkGeneration: () -> Long = { 0L },
    val requestNetworkVerification: () -> Unit = {},
)
