/*
 * Routes broadcasts for many unrelated owners through one BroadcastReceiver. The integer kind,
 * fixed at construction, picks a branch in onReceive, and target is cast to that branch's owner
 * type, so the pair must match or the cast throws ClassCastException. The secondary constructors
 * bind each owner type to its kind, while kinds 0, 7 and 8 are reached only through the primary
 * constructor. Most branches forward the event or flip a flag on the owner. The VPN branch tracks
 * screen-off and wake events, and kind 10 re-dispatches to receivers registered in the owner's
 * map.
 */
package app.receivers

import Q2.d_2
import W6.w_2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.os.PowerManager
import android.os.SystemClock
import app.model.Connected
import app.ui.bridge.AppState
import com.google.android.gms.internal.ads.A6_2
import com.google.android.gms.internal.ads.Ao
import com.google.android.gms.internal.ads.Ap
import com.google.android.gms.internal.ads.Hp
import com.google.android.gms.internal.ads.Jj
import com.google.android.gms.internal.ads.W5_2
import com.google.android.gms.internal.ads.ev
import com.google.android.gms.internal.ads.fE
import com.google.android.gms.internal.ads.fo
import com.google.android.gms.internal.ads.l7_2
import com.google.android.gms.internal.ads.zN
import com.google.android.gms.internal.ads.zv
import com.google.android.gms.internal.measurement.N3_2
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import java.util.ArrayList
import java.util.Objects
import java.util.WeakHashMap
import q4.G_2
import q4.p0
import v6.D_2
import y3.F_2

// One receiver shared by several owners; [kind] selects the behaviour and [target] is the owner it reports to.
class DispatchReceiver(
    val kind: Int,
    val target: Any?,
) : BroadcastReceiver() {

    /**
     * The no-argument form binds kind 4 to the shared ev.d instance, so every receiver created
     * this way reports screen state to the same object.
     */
    constructor() : this(4, ev.d)

    constructor(target: A6_2) : this(1, target)

    constructor(target: l7_2) : this(2, target)

    constructor(target: Ao) : this(3, target)

    constructor(target: Ap) : this(6, target)

    constructor(target: zv) : this(10, target)

    constructor(source: fE?, target: Hp?) : this(5, target)

    constructor(target: p0?) : this(9, target)

    constructor(target: F_2) : this(11, target)

    /**
     * Kinds 4, 5 and 8, and the default branch, force-unwrap intent, so they expect a non-null
     * intent; kinds 0 and 9 check for null first.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            0 -> {
                if (intent != null) {
                    (target as d_2).g(intent)
                }
            }
            1 -> (target as A6_2).c()
            2 -> (target as l7_2).d(3)
            // Work is handed to the owner's executor so onReceive returns at once; fo receives
            // this receiver and the context to run with.
            3 -> (target as Ao).a.execute(fo(this, 1, context))
            4 -> {
                // Any other action, such as user present, leaves ev untouched; the call to a gets
                // the new screen-off state together with ev's current c, before b records it.
                val screenOff = intent!!.action!! == Intent.ACTION_SCREEN_OFF
                val t = target as ev
                if (screenOff) {
                    t.a(true, t.c)
                    t.b = true
                } else if (intent.action!! == Intent.ACTION_SCREEN_ON) {
                    t.a(false, t.c)
                    t.b = false
                }
            }
            5 -> {
                // Only the audio-becoming-noisy action reacts; any other action delivered to this
                // receiver is ignored.
                if ("android.media.AUDIO_BECOMING_NOISY" == intent!!.action) (target as Hp).d(W5_2(9))
            }
            6 -> {
                // A sticky broadcast replays its last value when the receiver is registered;
                // skipping it means Ap is updated only by broadcasts that arrive afterwards.
                if (!isInitialStickyBroadcast()) {
                    val t = target as Ap
                    t.b(zN.b(context, intent, t.D as Jj?, t.C as AudioDeviceInfo?))
                }
            }
            7 -> (target as w_2).h(D_2.a)
            8 -> {
                val t = target as EltetoVpnService
                val action = intent!!.action
                // Elapsed realtime keeps counting through deep sleep, so the times passed on stay
                // comparable across a screen-off and wake cycle.
                val now = SystemClock.elapsedRealtime()
                if (action != null) {
                    when (action) {
                        Intent.ACTION_SCREEN_ON,
                        Intent.ACTION_USER_PRESENT -> t.onDeviceWake(now, action)

                        Intent.ACTION_SCREEN_OFF -> {
                            // Screen-off cancels any pending wake work and clears the handle, so a
                            // later wake starts a fresh job instead of overlapping the old one.
                            val job = t.wakeJob
                            if (job != null) {
                                job.d(null)
                                t.wakeJob = null
                            }
                            // A screen-off time is recorded only while sleep tracking is on, a
                            // session exists and the app state is Connected.
                            if (t.sleepTrackingEnabled && t.session != null) {
                                val state = AppState.connectionState.value
                                if (state is Connected) {
                                    // Remember only the first screen-off time until it is consumed
                                    val marker = t.screenOffAt
                                    // The lock on the marker keeps the check-then-set atomic. With
                                    // two screen-offs at 100 and 250 ms before the value is
                                    // consumed, v stays 100.
                                    synchronized(marker) {
                                        if (marker.v as Long? == null) {
                                            marker.v = now
                                        }
                                    }
                                }
                            }
                        }

                        "android.os.action.DEVICE_IDLE_MODE_CHANGED" -> {
                            val pm = t.getSystemService(PowerManager::class.java)
                            // Idle-mode change fires both on entering and on leaving idle; only
                            // leaving idle while interactive counts as a wake, reported with the
                            // reason idle_exit.
                            if (pm != null && !pm.isDeviceIdleMode && pm.isInteractive()) {
                                t.onDeviceWake(now, "idle_exit")
                            }
                        }
                    }
                }
            }
            9 -> {
                val t = target as p0
                // A null intent or action is logged through t.z and the call ends; p0.l is called
                // on each helper before it is used.
                if (intent == null) {
                    val logger = t.z
                    p0.l(logger)
                    logger.C.f("App receiver called with null intent")
                    return
                }
                val action = intent.action
                if (action == null) {
                    val logger = t.z
                    p0.l(logger)
                    logger.C.f("App receiver called with null action")
                    return
                }
                when (action) {
                    "com.google.android.gms.measurement.BATCHES_AVAILABLE" -> {
                        val logger = t.z
                        p0.l(logger)
                        logger.H.f("[sgtm] App Receiver notified batches are available")
                        val scheduler = t.A
                        p0.l(scheduler)
                        // Each recognised action only queues work on t.A and logs; nothing else
                        // happens inside onReceive.
                        scheduler.A(E.d_2(28, this))
                    }
                    "com.google.android.gms.measurement.TRIGGERS_AVAILABLE" -> {
                        N3_2.a()
                        // Triggers are handled only when t.x.B(null, G_2.Q0) returns true;
                        // otherwise the broadcast is dropped without logging.
                        if (t.x.B(null, G_2.Q0)) {
                            val logger = t.z
                            p0.l(logger)
                            logger.H.f("App receiver notified triggers are available")
                            val scheduler = t.A
                            p0.l(scheduler)
                            scheduler.A(E.d_2(29, t))
                        }
                    }
                    else -> {
                        val logger = t.z
                        p0.l(logger)
                        logger.C.f("App receiver called with unknown action")
                    }
                }
            }
            10 -> {
                val t = target as zv
                synchronized(t) {
                    // Matching receivers are collected first and called afterwards, so a receiver
                    // that changes t.x from its onReceive on this thread does not disturb the map
                    // iteration; the lock on t is held throughout.
                    val broadcastList = ArrayList<BroadcastReceiver>()
                    for ((key, value) in t.x as WeakHashMap<*, *>) {
                        if ((value as IntentFilter).hasAction(intent!!.action)) broadcastList.add(key as BroadcastReceiver)
                    }
                    val size = broadcastList.size
                    for (index in 0 until size) {
                        broadcastList[index].onReceive(context, intent)
                    }
                }
            }
            else -> {
                val t = target as F_2
                // Reached for kind 11 and any unmatched kind. USER_PRESENT sets e and SCREEN_OFF
                // clears it, while SCREEN_ON leaves e unchanged, so e turns true only once the
                // user unlocks.
                if (Objects.equals(intent!!.action, "android.intent.action.USER_PRESENT")) {
                    t.e = true
                } else if ("android.intent.action.SCREEN_OFF" == intent.action) {
                    t.e = false
                }
            }
        }
    }
}
