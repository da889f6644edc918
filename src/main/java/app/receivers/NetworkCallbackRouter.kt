/*
 * Adapts ConnectivityManager.NetworkCallback events to several owners: kind picks the branch in
 * each override, and target is cast to that owner, so a mismatched pair fails with
 * ClassCastException. Some owners only keep a simple availability flag. NetworkMonitor ignores
 * callbacks that are no longer its active one, and ValidatedNetworkTracker keeps a set of networks
 * holding three required capabilities. A Sentry connectivity helper caches the current network and
 * capabilities, notifies status listeners and forwards events to child callbacks. Kinds without a
 * branch fall back to the base NetworkCallback, except in onLost, whose else branch belongs to the
 * tracker.
 */
package app.receivers

import Q2.g
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.connectivity.NetworkMonitor
import app.network.ValidatedNetworkTracker
import com.google.android.gms.internal.ads.Du
import com.google.android.gms.internal.ads.Xy
import com.google.android.gms.internal.ads.ef
import com.google.android.gms.internal.ads.m6_2
import com.google.android.gms.internal.ads.wu
import io.sentry.N_2
import io.sentry.O_2
import io.sentry.h2_2
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import w6.l_2
import w6.u_2

/**
 * kind and target must be supplied as a matching pair; the secondary constructors fix kinds 3 to
 * 6, and the remaining kinds come through this constructor.
 */
class NetworkCallbackRouter(
    val kind: Int,
    val target: Any?,
) : ConnectivityManager.NetworkCallback() {

    constructor(target: ef) : this(3, target)

    constructor(target: wu) : this(4, target)

    constructor(target: Du) : this(5, target)

    constructor(target: Xy) : this(6, target)

    /**
     * Kinds 0, 2 and 6 fall to the base implementation here and react only to capability changes
     * and loss.
     */
    override fun onAvailable(network: Network) {
        when (kind) {
            1 -> {
                val t = target as NetworkMonitor
                val callbacks = synchronized(t.lock) {
                    // Returning when activeCallback is another object drops events from a callback
                    // that has been replaced, so a stale callback cannot overwrite the current
                    // network.
                    if (t.activeCallback !== this) return
                    // Switching to a different network resets networkFlags to u_2.u until
                    // onCapabilitiesChanged supplies flags for it.
                    if (t.activeNetwork != network) {
                        t.activeNetwork = network
                        t.networkFlags = u_2.u
                    }
                    t.isAvailable = true
                    l_2.d0(t.listeners)
                }
                // The listeners are taken while the lock is held but run after it is released, so
                // the lock is not held while listener code runs.
                for (function0 in callbacks as Iterable<() -> Any?>) {
                    function0.invoke()
                }
            }
            3 -> (target as ef).p.set(true)
            4 -> (target as wu).a(true)
            5 -> (target as Du).b(true)
            7 -> {
                val t = target as io.sentry.android.core.internal.util.b_2
                t.D = network
                // F limits forwarding to one per connection: only the first onAvailable after
                // clearCache resets it reaches the child callbacks in J, and later calls just
                // update D.
                if (!t.F.getAndSet(true)) {
                    io.sentry.android.core.internal.util.b_2.I.a()
                    try {
                        for (callback in io.sentry.android.core.internal.util.b_2.J as ArrayList<ConnectivityManager.NetworkCallback>) {
                            callback.onAvailable(network)
                        }
                    } finally {
                        io.sentry.android.core.internal.util.b_2.I.close()
                    }
                }
            }
            8 -> {
                val t = target as ValidatedNetworkTracker
                synchronized(t.validNetworks) {
                    val cm = t.connectivityManager
                    // With no ConnectivityManager or no capabilities, the network is not added,
                    // but listeners are still notified.
                    val caps = if (cm != null) cm.getNetworkCapabilities(network) else null
                    // A network counts as valid only when it holds all three capabilities 12, 13
                    // and 15; if any one is missing, it stays out of validNetworks.
                    val valid = caps != null &&
                        caps.hasCapability(12) &&
                        caps.hasCapability(13) &&
                        caps.hasCapability(15)
                    if (valid) {
                        t.validNetworks.add(network)
                    }
                    t.notifyNetworksChanged()
                }
            }
            else -> super.onAvailable(network)
        }
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        when (kind) {
            0 -> {
                // Any capability change or loss makes the owner re-evaluate with t.f() and apply
                // the result through t.c.
                J2.m_2.m().f(g.i, "Network capabilities changed: $capabilities")
                val t = target as g
                t.c(t.f())
            }
            1 -> {
                val t = target as NetworkMonitor
                synchronized(t.lock) {
                    // Only the active network of the current callback updates flags and marks the
                    // connection available; updates for other networks are dropped.
                    if (t.activeCallback === this && network == t.activeNetwork) {
                        t.isAvailable = true
                        t.networkFlags = NetworkMonitor.flagsOf(capabilities)
                    }
                }
            }
            2 -> {
                // The lock is on the m6_2 class object, not the instance, so writes from every
                // m6_2 callback are serialised together.
                synchronized(m6_2::class.java) {
                    (target as m6_2).v = capabilities
                }
            }
            6 -> {
                val t = target as Xy
                synchronized(t) {
                    t.c = capabilities
                }
            }
            7 -> {
                val t = target as io.sentry.android.core.internal.util.b_2
                if (network == t.D) {
                    val lastCaps = t.C
                    // Listeners are only told when a tracked capability or transport differs
                    val capabilitiesChanged =
                        if (!(lastCaps == null && capabilities == null)) {
                            if ((lastCaps == null) != (capabilities == null)) {
                                true
                            } else {
                                checkChanged(lastCaps, capabilities)
                            }
                        } else {
                            false
                        }
                    // On a change, the new capabilities are stored with Z, a status is computed
                    // once with t(), and that status is handed to every listener in y under lock
                    // A.
                    if (capabilitiesChanged) {
                        t.Z(capabilities)
                        val state = t.t()
                        t.A.a()
                        try {
                            for (listener in t.y as ArrayList<O_2>) {
                                listener.d(state)
                            }
                        } finally {
                            t.A.close()
                        }
                    }
                    // Child callbacks get every capability update for the tracked network, whether
                    // or not anything changed.
                    io.sentry.android.core.internal.util.b_2.I.a()
                    try {
                        for (callback in io.sentry.android.core.internal.util.b_2.J as ArrayList<ConnectivityManager.NetworkCallback>) {
                            callback.onCapabilitiesChanged(network, capabilities)
                        }
                    } finally {
                        io.sentry.android.core.internal.util.b_2.I.close()
                    }
                }
            }
            8 -> {
                val t = target as ValidatedNetworkTracker
                synchronized(t.validNetworks) {
                    val valid = capabilities.hasCapability(12) &&
                        capabilities.hasCapability(13) &&
                        capabilities.hasCapability(15)
                    if (valid) {
                        t.validNetworks.add(network)
                    } else {
                        t.validNetworks.remove(network)
                    }
                    t.notifyNetworksChanged()
                }
            }
            else -> super.onCapabilitiesChanged(network, capabilities)
        }
    }

    /**
     * Compares the capability codes in L, skipping entries equal to 0, then the transports in K,
     * and returns at the first difference; if both lists are empty, the result is false.
     */
    private fun checkChanged(current: NetworkCapabilities, other: NetworkCapabilities): Boolean {
        for (capability in io.sentry.android.core.internal.util.b_2.L) {
            if (capability != 0) {
                if (current.hasCapability(capability) != other.hasCapability(capability)) {
                    return true
                }
            }
        }
        for (transport in io.sentry.android.core.internal.util.b_2.K) {
            if (current.hasTransport(transport) != other.hasTransport(transport)) {
                return true
            }
        }
        return false
    }

    override fun onLost(network: Network) {
        when (kind) {
            0 -> {
                J2.m_2.m().f(g.i, "Network connection lost")
                val t = target as g
                t.c(t.f())
            }
            1 -> {
                val t = target as NetworkMonitor
                synchronized(t.lock) {
                    // Only losing the active network clears it; losing any other network keeps the
                    // current state.
                    if (t.activeCallback === this && network == t.activeNetwork) {
                        t.activeNetwork = null
                        t.isAvailable = false
                        t.networkFlags = u_2.u
                    }
                }
            }
            2 -> {
                synchronized(m6_2::class.java) {
                    (target as m6_2).v = null
                }
            }
            3 -> (target as ef).p.set(false)
            4 -> (target as wu).a(false)
            5 -> (target as Du).b(false)
            6 -> {
                val t = target as Xy
                synchronized(t) {
                    t.c = null
                }
            }
            7 -> {
                val t = target as io.sentry.android.core.internal.util.b_2
                if (network == t.D) {
                    // The cache is reset before the children hear of the loss, so status listeners
                    // receive DISCONNECTED before the child callbacks get onLost.
                    clearCache()
                    io.sentry.android.core.internal.util.b_2.I.a()
                    try {
                        for (callback in io.sentry.android.core.internal.util.b_2.J as ArrayList<ConnectivityManager.NetworkCallback>) {
                            callback.onLost(network)
                        }
                    } finally {
                        io.sentry.android.core.internal.util.b_2.I.close()
                    }
                }
            }
            else -> {
                // Kind 8 and any kind without its own branch land here.
                val t = target as ValidatedNetworkTracker
                synchronized(t.validNetworks) {
                    t.validNetworks.remove(network)
                    t.notifyNetworksChanged()
                }
            }
        }
    }

    override fun onUnavailable() {
        when (kind) {
            7 -> {
                clearCache()
                io.sentry.android.core.internal.util.b_2.I.a()
                try {
                    for (callback in io.sentry.android.core.internal.util.b_2.J as ArrayList<ConnectivityManager.NetworkCallback>) {
                        callback.onUnavailable()
                    }
                } finally {
                    io.sentry.android.core.internal.util.b_2.I.close()
                }
            }
            8 -> {
                val t = target as ValidatedNetworkTracker
                synchronized(t.validNetworks) {
                    // onUnavailable drops every tracked network at once and notifies a single
                    // time.
                    t.validNetworks.clear()
                    t.notifyNetworksChanged()
                }
            }
            else -> super.onUnavailable()
        }
    }

    /**
     * Valid only for the kind 7 owner, because target is cast to its type. Resetting F lets the
     * next onAvailable forward to the child callbacks again. Under lock A, C and D are cleared, E
     * is set from a_2.a(t.x, 2L, MINUTES), and every listener in y receives DISCONNECTED.
     */
    fun clearCache() {
        val t = target as io.sentry.android.core.internal.util.b_2
        t.F.set(false)
        t.A.a()
        try {
            t.C = null
            t.D = null
            t.E = io.sentry.time.a_2.a(t.x, 2L, TimeUnit.MINUTES)
            t.v.getLogger().i(h2_2.DEBUG, "Cache cleared - network lost/unavailable")
            for (listener in t.y as ArrayList<O_2>) {
                listener.d(N_2.DISCONNECTED)
            }
        } finally {
            t.A.close()
        }
    }
}
