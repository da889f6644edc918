/*
 * Stands in for several bound two-argument function references, each fixing a receiver, name and
 * signature through the superclass. invoke casts its two arguments and the stored receiver
 * according to kind, then forwards them to one target. The creator must therefore pair each kind
 * with the receiver type its branch expects, or the call ends in a ClassCastException. Suspending
 * targets take the continuation as the second argument, while the event-logging branches return
 * Unit directly.
 */
package app.session2

import androidx.compose.ui.platform.AndroidComposeView
import app.billing.SubscriptionRepository
import app.billing.SubscriptionStateLoader
import app.model.AccountSource
import app.model.CommunicationPreferences
import app.model.PersistedVpnSession
import app.model.ProfileInfo
import app.model.VpnFailureClassifier
import app.model.VpnTrafficSnapshot
import app.storage.FileStateStore
import app.storage.WriteSyncCoroutine
import app.vpn.DefaultVpnController
import app.vpn.VpnStateManager

/**
 * Bound two-argument function reference; [kind] selects which target function is called.
 */
class DispatchAdapter : kotlin.jvm.internal.j_2, J6.d_2 {
    /**
     * Selects the invoke branch. Values 0 to 9 map to fixed targets, and any other value,
     * including a negative one, takes the traffic-snapshot branch.
     */
    @JvmField
    val kind: Int

    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int,
    ) : super(arity, flags, owner, receiver, name, signature) {
        this.kind = kind
    }

    /**
     * Shortcut for the ForegroundMonitor.onPreferencesUpdated reference with flags 0. kind is
     * fixed at 7 so that invoke takes the matching branch.
     */
    constructor(monitor: ForegroundMonitor) : super(
        2,
        0,
        ForegroundMonitor::class.java,
        monitor,
        "onPreferencesUpdated",
        "onPreferencesUpdated(Lapp/model/CommunicationPreferences;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
    ) {
        kind = 7
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = v6.D_2.a
        when (kind) {
            0 -> {
                val error = p1 as Throwable
                val continuation = p2 as z6.c_2
                return (receiver as AppContainer).describeFailure(error, continuation)
            }
            1 -> {
                val route = p1 as String
                val continuation = p2 as z6.c_2
                val registry = receiver as SessionOwnerRegistry
                val currentSource = (registry.sessionRepo.sourceStore.state as X6.l0_2).value as AccountSource
                // The route switch is built from the account source current at call time. The
                // outcome is reduced to either the suspension marker or Unit, so any other value
                // it produces is dropped.
                val job = RouteSwitchJob(registry, currentSource, route, null)
                val outcome = U6.E_2.I(registry.io, job, continuation)
                return if (outcome === A6.a_2.COROUTINE_SUSPENDED) outcome else unit
            }
            2 -> {
                val event = p1 as String
                val properties = p2 as Map<String, Any?>
                (receiver as TunnelController).logRecovery(event, properties)
                return unit
            }
            3 -> {
                val key = p1 as String
                val continuation = p2 as z6.c_2
                val repository = receiver as SubscriptionRepository
                // Unlike kind 1, this branch returns the result of U6.E_2.I unchanged.
                return U6.E_2.I(repository.dispatchers.io, SubscriptionStateLoader(repository, key, null), continuation)
            }
            4 -> {
                val event = p1 as String
                val properties = p2 as Map<String, Any?>
                // Makes a static call, so the stored receiver plays no part in this branch.
                TelemetryManager.track(event, properties)
                return unit
            }
            5 -> {
                val profile = p1 as ProfileInfo
                val continuation = p2 as z6.c_2
                return (receiver as SubscriptionRepository).syncSubscription(profile, continuation)
            }
            6 -> {
                val code = p1 as String
                val continuation = p2 as z6.c_2
                return (receiver as ReferralRefresher).load(code, continuation)
            }
            7 -> {
                val preferences = p1 as CommunicationPreferences
                val continuation = p2 as z6.c_2
                return (receiver as ForegroundMonitor).onPreferencesUpdated(preferences, continuation)
            }
            8 -> {
                val direction = p1 as L0.b_2
                val rect = p2 as M0.d_2
                return AndroidComposeView.e(receiver as AndroidComposeView, direction, rect)
            }
            9 -> {
                val descriptor = p1 as h7.g
                val index = (p2 as Number).toInt()
                val marker = receiver as l7.k
                // The computed flag is written to marker.b and also returned.
                val absent = !descriptor.j(index) && descriptor.i(index).g()
                marker.b = absent
                return absent
            }
            else -> {
                // Stays null unless the persisted session is free tier. Only in that case is the
                // outcome of the write kept.
                var result: Any? = null
                val snapshot = p1 as VpnTrafficSnapshot
                val continuation = p2 as z6.c_2
                val controller = receiver as DefaultVpnController
                val benignErrors: List<*> = DefaultVpnController.benignErrorMessages
                val session = (VpnStateManager.instance.sessionView as X6.l0_2).value as PersistedVpnSession?
                val trafficSyncer = controller.trafficSyncer
                if (session != null && VpnFailureClassifier.isFreeTier(session)) {
                    // Sent and received totals are added together. For example, 1000 bytes sent
                    // plus 500 received records 1500.
                    val totalBytes = snapshot.totalBytesSent + snapshot.totalBytesReceived
                    val update = TrafficStateUpdate(4, totalBytes)
                    val store = trafficSyncer.delegate as FileStateStore
                    val scheduler = U6.N_2.a
                    result = U6.E_2.I(b7.d_2.w, WriteSyncCoroutine(store, update, null), continuation)
                }
                // With a null session or a session that is not free tier, nothing is written and
                // Unit is returned.
                return if (result === A6.a_2.COROUTINE_SUSPENDED) result else unit
            }
        }
    }
}
