/*
 * Gathers the repositories, stores, controllers, flows and callbacks that account and session code
 * is handed as one value. Nothing is computed here; the class only carries references, and as a
 * data class it gets equals, hashCode, toString and copy over all of its fields. Two fields,
 * diagnosticsUpload and networkFailureClassifier, are nullable, so anything reading them must
 * handle their absence.
 */
package app.session2

import app.auth.AuthManager
import app.auth.DeviceIdRepository
import app.bootstrap.BootstrapResolver
import app.billing.ApiGateway
import app.billing.CallRunner
import app.billing.ProfileRepository
import app.billing.RoutingRepository
import app.billing.StatusRefresher
import app.billing.SubscriptionRepository
import app.billing.SyncManager
import app.storage.BootstrapStore
import app.tasks.TaskQueue
import app.vpn.ReconnectPolicy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Several fields share one type: three DelegatingInvoker, two CallRunner, two TaskQueue and two
 * DsnSupplier. Swapping same-typed arguments still compiles, so named arguments are the only thing
 * keeping them apart.
 */
internal data class AccountDependencies(
    val diagnosticsUpload: RewardController?,
    val refreshEntitlements: DelegatingInvoker,
    val directPlansReloadRequests: MutableStateFlow<Int>,
    val adConsentGate: AnalyticsTracker,
    val onCommunicationPreferencesChanged: LadderEventReference,
    val appPreferencesStore: BootstrapStore,
    val authRepository: DeviceIdRepository,
    val sessionRepository: AuthManager,
    val routingRepository: RoutingRepository,
    val profileRepository: ProfileRepository,
    val promoRepository: CallRunner,
    val referralRepository: CallRunner,
    val deviceRepository: ApiGateway,
    val trafficSyncRepository: TaskQueue,
    val growthRepository: StatusRefresher,
    val subscriptionRepository: SubscriptionRepository,
    val notificationCenterRepository: SyncManager,
    val referralBindingService: ReferralRefresher,
    val growthAcceptanceFlowCoordinator: AcceptanceHandoffController,
    val directPayment: TaskQueue,
    val vpnController: ReconnectPolicy,
    val stopForSessionInvalidation: DelegatingInvoker,
    val completeSessionInvalidation: SessionLoader,
    val failSessionInvalidation: DelegatingInvoker,
    val continueWithSameAccount: SameAccountAction,
    val requestGuestSessionRebuild: DsnSupplier,
    val requestDeviceId: DsnSupplier,
    val networkState: StateFlow<*>,
    val networkFailureClassifier: BootstrapResolver?,
)
