/*
 * Gathers every repository, service, callback and flow that account-related code needs into one
 * immutable value, so they can be passed around as a single argument. Required collaborators have
 * no default, while optional hooks and flows fall back to inert values, so a caller supplies only
 * what its flow actually uses.
 */
package com.elteto.app

import com.elteto.core.auth.AuthRepository
import com.elteto.core.auth.SessionRepository
import com.elteto.core.data.DeviceRepository
import com.elteto.core.data.GrowthRepository
import com.elteto.core.data.NotificationCenterRepository
import com.elteto.core.data.ProfileRepository
import com.elteto.core.data.PromoRepository
import com.elteto.core.data.ReferralRepository
import com.elteto.core.data.RoutingRepository
import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.data.TrafficSyncRepository
import com.elteto.core.model.CommunicationPreferences
import com.elteto.core.model.ProfileInfo
import com.elteto.core.storage.AppPreferencesStore
import com.elteto.core.vpn.api.VpnController
import com.elteto.feature.bootstrap.BootstrapNetworkClassifier
import com.elteto.feature.bootstrap.BootstrapNetworkState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Defaults: callbacks do nothing, refreshEntitlements and requestDeviceId yield null, networkState
 * starts ONLINE, and directPlansReloadRequests is a fresh flow fixed at 0 because nothing else
 * holds its mutable side. stopForSessionInvalidation's default reads vpnController, so
 * vpnController must stay declared above it. copy(vpnController = other) keeps the existing stop
 * lambda, which still disconnects the controller captured at construction; pass
 * stopForSessionInvalidation too when swapping controllers.
 */
internal data class AccountDependencies(
    val diagnosticsUpload: DiagnosticsUploadController? = null,
    val refreshEntitlements: suspend () -> ProfileInfo? = { null },
    val directPlansReloadRequests: StateFlow<Int> = MutableStateFlow(0),
    val adConsentGate: AdConsentGate = NoAdConsentGate,
    val onCommunicationPreferencesChanged: suspend (CommunicationPreferences) -> Unit = {},
    val appPreferencesStore: AppPreferencesStore,
    val authRepository: AuthRepository,
    val sessionRepository: SessionRepository,
    val routingRepository: RoutingRepository,
    val profileRepository: ProfileRepository,
    val promoRepository: PromoRepository,
    val referralRepository: ReferralRepository,
    val deviceRepository: DeviceRepository,
    val trafficSyncRepository: TrafficSyncRepository,
    val growthRepository: GrowthRepository,
    val subscriptionRepository: SubscriptionRepository,
    val notificationCenterRepository: NotificationCenterRepository,
    val referralBindingService: ReferralBindingService,
    val growthAcceptanceFlowCoordinator: GrowthAcceptanceFlowCoordinator,
    val directPayment: DirectPaymentServices,
    val vpnController: VpnController,
    val stopForSessionInvalidation: suspend () -> Unit = { vpnController.disconnect(true) },
    val completeSessionInvalidation: suspend () -> Unit = {},
    val failSessionInvalidation: suspend () -> Unit = {},
    val continueWithSameAccount: suspend () -> Unit = {},
    val requestGuestSessionRebuild: () -> Unit = {},
    val requestDeviceId: () -> String? = { null },
    val networkState: StateFlow<BootstrapNetworkState> = MutableStateFlow(BootstrapNetworkState.ONLINE),
    val networkFailureClassifier: BootstrapNetworkClassifier? = null,
)
