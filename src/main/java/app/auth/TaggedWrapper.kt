/*
 * Gives one class many unrelated roles: an integer kind picks the role and an untyped target holds
 * that role's state. Constructors set both, and each method casts target to the type its role
 * needs, so a method called on an instance built for another role throws ClassCastException.
 * Companion helpers build Sentry exception records and parse numbers, sizes and durations. The
 * instance methods cover several roles: a parse stack shared by peekTop, popTop, pushOrAddValue
 * and attachToParent, exception-chain collection, session start logic on an s1_2 target, and a
 * feature set held in a state flow.
 */
package app.auth

import X6.U_2
import X6.Y_2
import X6.l0_2

import android.app.ActivityManager
import android.content.Context
import android.hardware.camera2.CameraDevice
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.gms.internal.ads.f4_2
import com.google.android.gms.internal.ads.i4_2
import com.google.android.gms.internal.ads.nf

import app.session2.ConnectionAdapter
import app.session2.PurchaseChannelReporter
import app.session2.TaggedHolder

import app.billing.FeatureKey

import app.main.ErrorMatcher

import io.sentry.A0_2
import io.sentry.C0_2
import io.sentry.D0_2
import io.sentry.L0_2
import io.sentry.z0_2

import app.model.Authenticated
import app.model.Guest
import app.model.LoggedOutState

import app.network.dto.RequestSessionSnapshot
import app.network.dto.SessionStatus

import q4.B0_2
import q4.p0
import q4.s1_2
import q4.y0_2

import java.io.Serializable
import java.net.Socket
import java.util.ArrayDeque
import java.util.HashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TaggedWrapper : io.sentry.featureflags.b_2, g3.b_2, l.n_2, m.j_2, t5.b_2, w2.c_2, f4_2, Cloneable {

    /**
     * Selects the role; for example 12 is the worker pool, 15 the s1_2 session target, 0 the
     * AuthManager, and 3 the stack list. clone and get switch on it.
     */
    @JvmField
    var kind: Int

    /**
     * Holds the object for the current role. Methods cast it without checking kind first.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    // Leaves target unset.
    constructor(kind: Int, marker: Boolean) {
        // The marker argument is never read; it only separates this overload from the (Int, Any?)
        // one.
        this.kind = kind
    }

    constructor(tp: s1_2) {
        kind = 15
        target = tp
    }

    constructor(factory: u4.i_2) {
        kind = 21
        target = factory
    }

    constructor(sessionRepository: AuthManager) {
        kind = 0
        target = sessionRepository
    }

    /**
     * For kinds 3, 6, 12, 20 and 23 this builds that role's default target. Kind 3 starts with an
     * empty list, which the stack methods treat as an empty stack.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            3 -> this.target = ArrayList<z0_2>()
            6 -> {
                target = io.sentry.util.a_2()
            }
            // Same pool as TaggedWrapper(5, 5L, TimeUnit.MINUTES).
            12 -> target = T0.a_2(q7.e_2.i, 5, 5L, TimeUnit.MINUTES)
            20 -> {
                this.target = ConnectionAdapter(24)
            }
            23 -> this.target =
                w.a_2.a.b(ExtraSupportedSurfaceCombinationsQuirk::class.java) as ExtraSupportedSurfaceCombinationsQuirk?

            else -> {
                // Any kind not listed above, including 0, gets this Y_2.b result as target. It is
                // also passed to U_2, whose instance is not kept.
                val state = Y_2.b(w6.v_2.u)
                this.target = state
                U_2(state)
            }
        }
    }

    /**
     * Builds the kind 12 pool with the caller's worker count and idle time instead of the defaults
     * 5 and 5 minutes.
     */
    constructor(maxWorkers: Int, ttl: Long, timeUnit: TimeUnit) {
        kind = 12
        target = T0.a_2(q7.e_2.i, maxWorkers, ttl, timeUnit)
    }

    constructor(view: AppCompatAutoCompleteTextView) {
        kind = 1
        target = TaggedHolder(view)
    }

    constructor(device: CameraDevice, handler: Handler) {
        kind = 18
        // From API 28 no executor is passed. Below that, the handler is wrapped by K2.a_2 and
        // handed to u.i_2.
        if (Build.VERSION.SDK_INT >= 28) {
            target = u.j_2(device, null)
        } else {
            target = u.i_2(device, K2.a_2(handler))
        }
    }

    companion object {
        /**
         * Strips the package prefix from the class name, so java.lang.IllegalStateException
         * becomes IllegalStateException, and stores the package on its own. A stacktrace is
         * attached only when frames is non-empty, and its w flag is set when async is true. num
         * carries the thread id supplied by collectExceptions.
         */
        @JvmStatic
        fun buildSentryException(
            response: Throwable,
            delegate: io.sentry.protocol.o_2?,
            num: Long?,
            frames: List<io.sentry.protocol.a_2>?,
            async: Boolean,
        ): io.sentry.protocol.v_2 {
            val p = response.javaClass.getPackage()
            var name = response.javaClass.name
            val exSentry = io.sentry.protocol.v_2()
            val message = response.message

            if (p != null) {
                name = name.replace(p.name + ".", "")
            }
            val packageName = if (p != null) p.name else null
            if (frames != null && !frames.isEmpty()) {
                val stacktrace = io.sentry.protocol.C_2(frames)
                if (async) {
                    stacktrace.w = true
                }
                exSentry.y = stacktrace
            }
            exSentry.x = num
            exSentry.u = name
            exSentry.z = delegate
            exSentry.w = packageName
            exSentry.v = message
            return exSentry
        }

        /**
         * Trims first, so " 42 " gives 42. "4.2" and "" give null instead of throwing.
         */
        @JvmStatic
        fun parseLongOrNull(s: String): Long? =
            try { s.trim().toLong() } catch (_: NumberFormatException) { null }

        /**
         * GB, MB and KB are tested before B because all of them end in B. "2MB" gives 2 × 1048576
         * = 2097152 and "512B" gives 512. "10 MB" leaves "10 " before the suffix, which fails
         * toLong and gives null. Lowercase suffixes give null.
         */
        @JvmStatic
        fun parseSizeBytes(raw: String): Long? {
            val s = raw.trim()
            return try {
                when {
                    s.endsWith("GB") -> s.substring(0, s.length - 2).toLong() * (1024L * 1024 * 1024)
                    s.endsWith("MB") -> s.substring(0, s.length - 2).toLong() * (1024L * 1024)
                    s.endsWith("KB") -> s.substring(0, s.length - 2).toLong() * 1024L
                    s.endsWith("B") -> s.substring(0, s.length - 1).toLong()
                    else -> null
                }
            } catch (_: NumberFormatException) {
                null
            }
        }

        /**
         * "0" is the only value accepted without a unit. ms, ns and us are tested before s because
         * they also end in s. "1.5s" gives 1500.0, "250us" gives 0.25 and "2000000ns" gives 2.0.
         */
        @JvmStatic
        fun parseDurationMillis(raw: String): Double? {
            val s = raw.trim()
            return try {
                when {
                    s.equals("0") -> 0.0
                    s.endsWith("ms") -> s.substring(0, s.length - 2).toDouble()
                    s.endsWith("ns") -> s.substring(0, s.length - 2).toDouble() / 1_000_000.0
                    s.endsWith("us") -> s.substring(0, s.length - 2).toDouble() / 1_000.0
                    s.endsWith("s") -> s.substring(0, s.length - 1).toDouble() * 1_000.0
                    else -> null
                }
            } catch (_: NumberFormatException) {
                null
            }
        }

        /**
         * Only a string of exactly one character is converted through B0_2.e. Null, empty or
         * longer strings give UNINITIALIZED. The result is wrapped as kind 14.
         */
        @JvmStatic
        fun ofSingleChar(str: String?): TaggedWrapper {
            val b =
                if (!TextUtils.isEmpty(str) && str!!.length <= 1) {
                    B0_2.e(str[0])
                } else {
                    y0_2.UNINITIALIZED
                }
            return TaggedWrapper(14, b)
        }
    }

    /**
     * Returns a new kind 6 instance with its own fresh target rather than a copy of this one's.
     */
    override fun clone_2(): io.sentry.featureflags.b_2 = TaggedWrapper(6)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any =
        when (kind) {
            6 -> TaggedWrapper(6)
            else -> super.clone()
        }

    /**
     * For kind 8 this returns the package name of the Context stored in the g3.c_2's v field, and
     * throws if that name is null. Every other kind wraps the t5.c_2's result in r5.H_2.
     */
    override fun get(): Any =
        when (kind) {
            8 -> {
                ((target as g3.c_2).v as Context).packageName
                    ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
            }

            else -> r5.H_2((target as t5.c_2).get() as r5.T_2)
        }

    /**
     * Needs the kind 12 pool. A connection whose p list is empty is dropped from the queue,
     * flagged j, and its socket d is passed to o7.b_2.e. Once the queue is empty, a() is called on
     * pool.c.
     */
    fun closeIdleConnections() {
        val pool = target as T0.a_2
        val it = (pool.e as ConcurrentLinkedQueue<*>).iterator()
        while (it.hasNext()) {
            val connection = it.next() as r7.j_2
            // The emptiness check, the removal and the flag happen under the connection's monitor
            // so they form one step. The socket is handled only after the lock is released.
            val socket: Socket? = synchronized(connection) {
                if (connection.p.isEmpty()) {
                    it.remove()
                    connection.j = true
                    connection.d!!
                } else {
                    null
                }
            }
            socket?.let { o7.b_2.e(it) }
        }
        if ((pool.e as ConcurrentLinkedQueue<*>).isEmpty()) {
            (pool.c as q7.c_2).a()
        }
    }

    /**
     * Codes 6, 7 and 8 are logged as errors with e cast to Throwable; all other codes are logged
     * at debug level. Unlisted codes such as 9 log an empty message. The receiver's result code is
     * set in every case.
     */
    override fun c(type: Int, e: Serializable?) {
        val msg =
            when (type) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        if (type != 6 && type != 7 && type != 8) {
            Log.d("ProfileInstaller", msg)
        } else {
            Log.e("ProfileInstaller", msg, e as Throwable?)
        }
        (target as ProfileInstallReceiver).setResultCode(type)
    }

    /**
     * Returns false for the root menu w. For a sub-menu, the result comes from callback y, or
     * false if there is no callback.
     */
    override fun d(menu: l.h_2?): Boolean {
        val self = target as androidx.appcompat.widget.b_2
        if (menu === self.w) return false
        val p = menu as l.s_2
        // Throws if the sub-menu has no item.
        p.x.javaClass
        val callback = self.y
        return if (callback != null) callback.d(menu) else false
    }

    /**
     * Calls a() and then close() on the kind 6 target, and always returns null.
     */
    override fun e(): io.sentry.protocol.j_2? {
        val pool = target as io.sentry.util.a_2
        pool.a()
        pool.close()
        return null
    }

    /**
     * Only logs; nothing else is changed.
     */
    override fun f() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Forwards the value unchanged to the nf target.
     */
    override fun g(jankStatsApp: i4_2) {
        (target as nf).d(jankStatsApp)
    }

    /**
     * For a sub-menu, first calls c(false) on what w.j() returns. Callback y, if set, is then told
     * in every case.
     */
    override fun b(menu: l.h_2?, allMenusAreClosing: Boolean) {
        if (menu is l.s_2) {
            menu.w.j().c(false)
        }
        val callback = (target as androidx.appcompat.widget.b_2).y
        callback?.b(menu, allMenusAreClosing)
    }

    /**
     * Same two steps as e, without a return value.
     */
    override fun clear() {
        val pool = target as io.sentry.util.a_2
        pool.a()
        pool.close()
    }

    /**
     * Reads the AuthManager flow's current value once. LoggedOut gives no token and generation 0.
     * Guest supplies deviceId and Authenticated supplies userId as the last field. Any other state
     * throws v6.k().
     */
    fun getUserState(): RequestSessionSnapshot =
        when (val state = ((target as AuthManager).stateFlow.u as l0_2<*>).value) {
            LoggedOutState -> RequestSessionSnapshot(SessionStatus.LOGGED_OUT, null, 0L, null)
            is Guest -> RequestSessionSnapshot(
                SessionStatus.GUEST,
                state.jwt,
                state.authGeneration,
                state.deviceId,
            )
            is Authenticated -> RequestSessionSnapshot(
                SessionStatus.AUTHENTICATED,
                state.jwt,
                state.authGeneration,
                state.userId,
            )
            else -> throw v6.k()
        }

    /**
     * Reaches through the ConnectionAdapter to its u4.q_2 target and passes null to n.
     */
    fun releaseClient() {
        ((target as ConnectionAdapter).target as u4.q_2).n(null)
    }

    /**
     * Follows the cause chain, and stops at a throwable already in exceptions, which ends cycles.
     * Each record goes to the front of excOrder, so later-found causes come first. IDs come from
     * n: with n at -1, the top exception gets B=0 and no C, and its cause gets C=0, B=1. C
     * therefore points at the exception that led here.
     */
    fun collectExceptions(
        otherReference: Throwable?,
        n: AtomicInteger,
        exceptions: HashSet<Throwable>,
        excOrder: ArrayDeque<io.sentry.protocol.v_2>,
        mechName: String?,
    ) {
        var exceptionId = n.get()
        var mechanismName = mechName
        var e = otherReference
        while (e != null && exceptions.add(e)) {
            // Only the first exception of a call can carry mechName. Its causes fall back to
            // "chained", and suppressed ones are called with "suppressed".
            if (mechanismName == null) {
                mechanismName = "chained"
            }
            val thread: Thread?
            val isCurrLevelCrashed: Boolean
            val mechanism: io.sentry.protocol.o_2
            // For this wrapper type, the inner throwable v is recorded along with the wrapper's
            // mechanism, thread and crashed flag. The wrapper itself is the object added to
            // exceptions.
            if (e is io.sentry.exception.a_2) {
                val extractedMechanism = e
                mechanism = extractedMechanism.u
                e = extractedMechanism.v
                thread = extractedMechanism.w
                isCurrLevelCrashed = extractedMechanism.x
            } else {
                mechanism = io.sentry.protocol.o_2()
                thread = Thread.currentThread()

                isCurrLevelCrashed = false
            }
            // This is true only when mechanism.x is exactly false; null or true give false.
            val snapshot = false == mechanism.x
            val stacktrace = e.stackTrace
            val frames = (target as L0_2).o(stacktrace, snapshot)

            excOrder.addFirst(
                buildSentryException(
                    e,
                    mechanism,
                    thread?.id,
                    frames,
                    isCurrLevelCrashed,
                ),
            )

            if (mechanism.u == null) {
                mechanism.u = mechanismName
            }
            if (n.get() >= 0) {
                mechanism.C = exceptionId
            }
            exceptionId = n.incrementAndGet()
            mechanism.B = exceptionId

            // Suppressed throwables are handled before the cause, so they get the next IDs. Their
            // C is this exception's ID, because the recursion reads n after it was incremented.
            val suppressed = e.suppressed
            if (suppressed != null && suppressed.size > 0) {
                for (throwable in suppressed) {
                    collectExceptions(throwable, n, exceptions, excOrder, "suppressed")
                }
            }
            e = e.cause
            mechanismName = null
        }
    }

    /**
     * The end of the list is the top of the stack. An empty list gives null.
     */
    fun peekTop(): z0_2? =
        (target as ArrayList<z0_2>).let {
            if (it.isEmpty()) {
                null
            } else {
                it[it.size - 1]
            }
        }

    /**
     * Creates the contexts object the first time it is needed and keeps it in target.
     */
    fun ensureContexts(): io.sentry.protocol.c_2 {
        if ((target as io.sentry.protocol.c_2?) == null) {
            target = io.sentry.protocol.c_2()
        }
        return target as io.sentry.protocol.c_2
    }

    fun hasFeature(feature: String): Boolean =
        ((target as l0_2<*>).value as Set<*>).contains(FeatureKey(feature))

    /**
     * Returns true for every matching error, even when the key was already present. If
     * compare-and-set i fails because another thread changed the value, the loop reads the value
     * again and retries.
     */
    fun recordError(feature: String, e: Throwable): Boolean {
        if (!ErrorMatcher.matches(e)) {
            return false
        }
        // Adds the key atomically; the callback only fires for a key that was not yet present.
        var contains: Boolean
        do {
            val flow = target as l0_2<Any?>
            val current = flow.value
            val set = current as Set<*>
            contains = set.contains(FeatureKey(feature))
        } while (!flow.i(current, w6.z_2.m(set, FeatureKey(feature))))
        if (!contains) {
            PurchaseChannelReporter.callback.invoke(FeatureKey(feature))
        }
        return true
    }

    /**
     * Does nothing on an empty stack instead of throwing.
     */
    fun popTop() {
        val stack = target as ArrayList<z0_2>
        if (stack.isEmpty()) {
            return
        }
        stack.removeAt(stack.size - 1)
    }

    /**
     * A stack of one entry means the top-level value is done: it returns true and is left in
     * place. Otherwise the finished top entry is popped and attached to its parent. For example
     * [map, key "k", child] becomes [map] with k → child.value added. Returns false.
     */
    fun attachToParent(): Boolean =
        if ((target as ArrayList<z0_2>).size == 1) {
            true
        } else {
            val span = peekTop()
            popTop()
            if (peekTop() is C0_2) {
                val keyEntry = peekTop() as C0_2
                popTop()
                val parent = peekTop() as io.sentry.B0_2?
                if (keyEntry != null && span != null && parent != null) {
                    parent.a.put(keyEntry.a, span.value)
                }
            } else if (peekTop() is A0_2) {
                val arrayList = peekTop() as A0_2
                if (span != null && arrayList != null) {
                    arrayList.a.add(span.value)
                }
            }
            false
        }

    /**
     * An empty stack with a non-null value starts a new D0_2 root and returns true. Otherwise the
     * value goes under a pending key, which is then popped, or into an array. If the top is
     * neither, the value is dropped.
     */
    fun pushOrAddValue(
        span: io.sentry.y0_2,
    ): Boolean {
        val value = span.i()
        if (peekTop() == null && value != null) {
            val transaction = D0_2(value)
            (target as ArrayList<z0_2>).add(transaction)
            return true
        }
        if (peekTop() is C0_2) {
            val k = peekTop() as C0_2
            popTop()
            val parent = peekTop() as io.sentry.B0_2
            parent.a.put(k.a, value)
        } else if (peekTop() is A0_2) {
            val arrayList = peekTop() as A0_2
            arrayList.a.add(value)
        }
        return false
    }

    /**
     * Needs the kind 15 s1_2 target. When B accepts the current time, flag F is set. A session
     * then starts only if the process importance is 100, the value of ActivityManager's
     * IMPORTANCE_FOREGROUND.
     */
    fun checkForeground() {
        val userState = target as s1_2
        userState.r()
        val measurement = userState.u as p0
        val prefs = measurement.y_2
        p0.j(prefs)
        val clock = measurement.E
        clock.javaClass
        if (prefs.B(System.currentTimeMillis())) {
            val prefs2 = measurement.y_2
            p0.j(prefs2)
            prefs2.F.b(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == 100) {
                val logger = measurement.z
                p0.l(logger)
                logger.H.f("Detected application was in foreground")
                clock.javaClass
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * When B accepts the timestamp, F is set and q().w() runs. J always gets the timestamp. A
     * session starts whenever F is true, including when it was set by an earlier call.
     */
    fun resumeSession(timestampMillis: Long) {
        val userState = target as s1_2
        userState.r()
        userState.v()
        val measurement = userState.u as p0
        val prefs = measurement.y_2
        p0.j(prefs)
        val state: Boolean = prefs.B(timestampMillis)
        val state2 = measurement.y_2
        if (state) {
            p0.j(state2)
            state2.F.b(true)
            measurement.q().w()
        }
        p0.j(state2)
        state2.J.b(timestampMillis)
        if (state2.F.a()) {
            startSession(timestampMillis)
        }
    }

    /**
     * Nothing happens unless measurement.b() is true. Clearing F here keeps resumeSession from
     * starting another session until B sets F again.
     */
    fun startSession(timestampMillis: Long) {
        val userState = target as s1_2
        userState.r()
        val measurement = userState.u as p0
        if (measurement.b()) {
            val prefs = measurement.y_2
            p0.j(prefs)
            prefs.J.b(timestampMillis)
            measurement.E.javaClass
            val elapsedRealtime: Long = SystemClock.elapsedRealtime()
            val logger = measurement.z
            p0.l(logger)
            logger.H.g("Session started, time", elapsedRealtime)
            // The session id is in whole seconds, so 123456789 ms gives 123456.
            val sessionId = timestampMillis / 1000L
            val events = measurement.G
            p0.k(events)
            events.C(timestampMillis, java.lang.Long.valueOf(sessionId), "auto", "_sid")
            p0.j(prefs)
            prefs.K.b(sessionId)
            prefs.F.b(false)
            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            p0.k(events)
            events.z(timestampMillis, bundle, "auto", "_s")
            // The _ssr event is logged only when the stored P string is non-empty.
            val string = prefs.P.h()
            if (!TextUtils.isEmpty(string)) {
                val bundle2 = Bundle()
                bundle2.putString("_ffr", string)
                p0.k(events)
                events.z(timestampMillis, bundle2, "auto", "_ssr")
            }
        }
    }

}
