/*
 * Bundles the stores, repositories and callbacks that ServerListViewModel needs, so the factory
 * can build the view model from a single value. For example, prefetchServer reaches the
 * preferences store through it.
 */
package app.servers

import android.os.SystemClock
import app.billing.LatencyReporter
import app.billing.GeoRepository
import app.billing.SubscriptionRepository
import app.dispatch.CallbackDispatcher
import app.session2.ActionDispatcher
import app.session2.CaseSupplier
import app.session2.ConnectedCheck
import app.session2.DispatchAdapter
import app.session2.FunctionReferenceAdapter
import app.session2.StateGetter
import app.storage.BootstrapStore
import v3.TaskQueue
import X6.U_2

/**
 * sessionState is the only nullable dependency. monotonicMillis defaults to elapsedRealtime, which
 * counts from boot and does not jump when the wall clock changes. Another lambda can be passed to
 * supply fixed times.
 */
data class ServerListDependencies(
    val appPreferencesStore: BootstrapStore,
    val serverRepository: GeoRepository,
    val passiveServerLatencyRepository: LatencyReporter,
    val subscriptionRepository: SubscriptionRepository,
    val trafficSyncRepository: TaskQueue,
    val networkAvailable: U_2,
    val failurePresentation: DispatchAdapter,
    val serviceReachable: CallbackDispatcher,
    val readAuthority: ActionDispatcher,
    val recentConnections: U_2,
    val recentOwner: ActionDispatcher,
    val clearRecentConnections: DispatchAdapter,
    val removeRecentConnection: FunctionReferenceAdapter,
    val connectedNodeId: U_2,
    val recentAuthority: CaseSupplier,
    val sessionState: U_2?,
    val readBlocked: ConnectedCheck,
    val monotonicMillis: () -> Long = { SystemClock.elapsedRealtime() },
    val sharedListIsFresh: StateGetter,
)
