/*
 * One class whose integer kind, fixed by the constructor, decides which of many unrelated
 * interface implementations is live and what type the shared target field holds, so each method
 * casts target to the type its kind needs and fails with a ClassCastException on any other kind.
 * Mutex-based kinds serialise VPN start, stop and reconnect steps against VpnStateStore, running
 * the caller's action while the lock is held. Other kinds forward timing values, choose a logger
 * level, record consent sources in an EnumMap, or build Binder parcels, HTTP client choices and
 * JSON output from target.
 */
package app.session2

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.util.Base64
import android.util.JsonWriter
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import com.google.android.gms.internal.ads.Fv
import io.sentry.ILogger
import io.sentry.SentryOptions
import java.io.File
import java.io.IOException
import java.util.EnumMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.ClientSet
import network.MarkedTag
import network.RequestContext
import network.RequestFlags
import network.RetryMode
import network.ScopeTag
import network.requestPolicy
import network.wrapError
import recovery.RecoveryRequest
import recovery.ResetRequest
import recovery.RetryRequest
import recovery.currentGuard
import session.ActiveSession
import session.ConnectRequest
import session.IdleStatus
import session.PendingStatus
import session.resolveSession
import vpn.VpnStateStore

// kind selects which behaviour an instance provides; target holds the object it works on.
class ConnectionAdapter(
    @JvmField
    val kind: Int,
    @JvmField
    var target: Any?
) : Flow<Any?>,
    R3.g<Any?, Any?>,
    io.sentry.U_2,
    io.sentry.I1_2,
    androidx.lifecycle.D_2<Any?>,
    m.S_2,
    n7.d_2,
    m.t_2,
    t5.b_2<Any?>,
    A.A_2,
    t.a0_2,
    Fv,
    z3.e_2 {

    /**
     * Kind 23: the owner receives elapsed-time reports from A and r.
     */
    constructor(owner: u3.e_2) : this(
        23,
        owner,
    )

    constructor(owner: q4.i0_2) : this(
        16,
        owner,
    )

    /**
     * Kind 13: transactRecovery sends its parcels through this binder.
     */
    constructor(remote: IBinder) : this(
        13,
        remote,
    )

    /**
     * Kind 1 keeps only the request, which z later writes into its parcel; the client argument is
     * not stored.
     */
    constructor(
        client: f4.a_2,
        request: N3.f_2,
    ) : this(
        1,
        request,
    )

    /**
     * The map is copied into a fresh EnumMap, so later writes through setSource do not reach the
     * caller's map.
     */
    constructor(map: EnumMap<q4.A0_2, q4.h_2>) : this(
        15,
        EnumMap<q4.A0_2, q4.h_2>(q4.A0_2::class.java).apply { putAll(map) },
    )

    /**
     * Builds target from kind alone; any kind not listed, including 0, 1, 13, 16 and 23, gets the
     * default below, so those kinds need one of the typed constructors or a direct target
     * assignment.
     */
    constructor(kind: Int) : this(kind, null) {
        when (kind) {
            14 -> target = Mutex()
            15 -> target = EnumMap<q4.A0_2, q4.h_2>(q4.A0_2::class.java)
            19 -> target = C.e0_2.s()
            21 -> target = if (Build.VERSION.SDK_INT >= 28) q4.y(3) else q4.z_2(3)
            24 -> target = u4.q_2()
            // Kind 25 leaves target null.
            25 -> {}
            26 -> target = w.a_2.a.b(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
            else -> target = io.sentry.util.f_2(Y4.c_2(28))
        }
    }

    /**
     * Kind 0 treats target as any Flow; every other kind collects it as a StateFlow, so target
     * must hold one. Both wrap the collector with b2.t_2, passing 10 or 11 respectively.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            0 -> (target as Flow<*>).collect(b2.t_2(collector, 10))
            else -> (target as StateFlow<*>).collect(b2.t_2(collector, 11))
        }
    }

    override fun A(
        code: Int,
        startMillis: Long,
    ) {
        // Elapsed time is measured against wall-clock time, so startMillis must come from
        // System.currentTimeMillis as well.
        val elapsed: Long = System.currentTimeMillis() - startMillis
        (target as u3.e_2).B.b(code, elapsed)
    }

    /**
     * Kind 16: picks one of nine loggers by level and flags, then formats with up to three
     * arguments.
     */
    fun logEvent(
        level: Int,
        message: String,
        args: List<*>,
        isService: Boolean,
        isRemote: Boolean,
    ) {
        val owner: F5.e_2 = target as q4.i0_2
        // For levels 2 and 5, isService is tested before isRemote, so a service call ignores
        // isRemote. For example, level 2 with both flags false gives B; level 3 or any unlisted
        // level falls to F.
        val bc = when {
            level == 1 -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.G
            }

            level == 2 && isService -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.A
            }

            level == 2 && !isRemote -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.B
            }

            level == 2 -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.z
            }

            level == 4 -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.H
            }

            level == 5 && isService -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.D
            }

            level == 5 && !isRemote -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.E
            }

            level == 5 -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.C
            }

            else -> {
                (owner.u as q4.p0).z.apply { q4.p0.l(this) }.F
            }
        }
        // Only one to three arguments are passed on; an empty list or more than three sends the
        // bare message and drops every argument.
        when (args.size) {
            1 -> bc.g(message, args[0])

            2 -> bc.h(message, args[0], args[1])

            3 -> bc.i(message, args[0], args[1], args[2])

            else -> bc.f(message)
        }
    }

    /**
     * Kind 15: turns a numeric code into a source and overwrites the entry for type.
     */
    fun setSourceFromCode(
        type: q4.A0_2,
        code: Int,
    ) {
        var source = q4.h_2.UNSET
        // Any unlisted code, for example 5, stores UNSET and replaces whatever was there; -20 and
        // 0 both map to API.
        when (code) {
            -30 -> source = q4.h_2.TCF
            -20 -> source = q4.h_2.API
            -10 -> source = q4.h_2.MANIFEST
            0 -> source = q4.h_2.API
            30 -> source = q4.h_2.INITIALIZATION
        }
        (target as EnumMap<q4.A0_2, q4.h_2>).put(type, source)
    }

    fun setSource(
        type: q4.A0_2,
        source: q4.h_2,
    ) {
        (target as EnumMap<q4.A0_2, q4.h_2>).put(type, source)
    }

    /**
     * Kind 19: the key is converted through s.a_2.s and stored with REQUIRED priority in the
     * builder held as target.
     */
    fun setRequestOption(
        key: CaptureRequest.Key<Any?>,
        value: Any?,
    ) {
        val priority = C.J_2.REQUIRED
        val option = s.a_2.s(key)
        (target as C.e0_2).u(option, priority, value)
    }

    /**
     * Kind 14. The guard is read before suspending on the lock, so it reflects the caller's
     * context rather than whatever runs after the wait.
     */
    suspend fun stopAfterShutdown(
        session: ActiveSession,
        action: suspend () -> Unit,
    ) {
        val guard = currentGuard()
        (target as Mutex).withLock {
            // Cancellation and the guard are rechecked after the lock is acquired because the
            // state may have changed while waiting.
            coroutineContext.ensureActive()
            guard?.check()
            if (!VpnStateStore.confirmShutdown(session)) {
                throw IllegalStateException("VPN shutdown is not confirmed.")
            }
            // The action runs while the mutex is held; kotlinx Mutex is not reentrant, so an
            // action that calls another locking method on this adapter would suspend forever.
            action()
        }
    }

    /**
     * Returns true only when the action ran, which needs all of: no transition, the stored session
     * equal to session, condition true, a non-null resolved session, and confirmed shutdown for
     * it.
     */
    suspend fun runIfConnected(
        session: ActiveSession,
        condition: () -> Boolean,
        action: suspend (ActiveSession) -> Unit,
    ): Boolean {
        val guard = currentGuard()
        return (target as Mutex).withLock {
            coroutineContext.ensureActive()
            guard?.check()
            val store = VpnStateStore
            // condition is evaluated only after the first two checks pass, and inside the lock.
            if (!store.isTransitioning() && store.session.value == session && condition()) {
                val resolved = resolveSession(session)
                if (resolved != null && store.confirmShutdown(resolved)) {
                    action(resolved)
                    return@withLock true
                }
            }
            false
        }
    }

    /**
     * Unlike the other locking methods, this does no cancellation or guard check before running
     * action.
     */
    suspend fun runSuspendBlock(action: suspend () -> Unit) {
        (target as Mutex).withLock {
            action()
        }
    }

    /**
     * Every Throwable from block, including a CancellationException, is passed through wrapError
     * and the result is thrown.
     */
    suspend fun <R> runWrapped(block: suspend () -> R): R =
        runCatching { block() }.getOrElse { throw wrapError(it) }

    /**
     * Proceeds only from Idle, or from Pending while a transition is in progress, and returns
     * whether the store reports started and Idle after the action.
     */
    suspend fun reconnectIfNeeded(
        request: ConnectRequest,
        action: suspend () -> Unit,
    ): Boolean {
        return (target as Mutex).withLock {
            coroutineContext.ensureActive()
            val store = VpnStateStore
            val status = store.status.value
            if (status != IdleStatus && (status != PendingStatus || !store.isTransitioning())) {
                return@withLock false
            }
            val current = store.session.value
            // A null current session passes; otherwise it must match node, protocol and profile
            // and be in disconnecting or disconnected state, e.g. a matching session still
            // "connected" returns false.
            if (current != null && (current.nodeId != request.nodeId ||
                    current.protocol != request.protocol ||
                    current.profileId != request.profileId ||
                    current.state !in listOf("disconnecting", "disconnected"))
            ) {
                return@withLock false
            }
            // Pending is set before the action and is not cleared here on return.
            store.setPending(true)
            action()
            // started is read under the store's monitor, matching the other readers in this class.
            val started = synchronized(store) { store.started }
            started && store.status.value == IdleStatus
        }
    }

    /**
     * Runs action only when no transition is in progress and the store is not started; otherwise
     * it returns silently.
     */
    suspend fun stopIfIdle(action: suspend () -> Unit) {
        (target as Mutex).withLock {
            val store = VpnStateStore
            if (!store.isTransitioning()) {
                val started = synchronized(store) { store.started }
                if (!started) {
                    action()
                }
            }
        }
    }

    /**
     * The pending flag is set before the action, inside the same lock as the other store updates.
     */
    suspend fun toggleVpnSuspend(
        flag: Boolean,
        action: suspend () -> Unit,
    ) {
        (target as Mutex).withLock {
            VpnStateStore.setPending(flag)
            action()
        }
    }

    /**
     * Reads the maximum digital zoom and returns 1.0 when it is missing or below 1.0, so the
     * result is never below the minimum from o.
     */
    override fun i(): Float {
        val maxZoom = (target as u.g).a(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) as Float?
        return when {
            maxZoom == null -> 1.0f
            maxZoom < 1.0f -> 1.0f
            else -> maxZoom
        }
    }

    override fun o(): Float = 1.0f

    /**
     * Returns null, after logging an error, when the outbox path is null or fails the I1_2.n
     * check; both arguments are required first.
     */
    override fun d(
        scopes: io.sentry.G1_2,
        options: SentryOptions,
    ): Kk? {
        io.sentry.util.b_2.u("Scopes are required", scopes)
        io.sentry.util.b_2.u("SentryOptions is required", options)
        val outboxPath: String? = (target as io.sentry.android.core.o_2).v.outboxPath
        if (outboxPath != null && io.sentry.I1_2.n(outboxPath, options.logger)) {
            val sender = io.sentry.l1_2(
                scopes,
                options.envelopeReader,
                options.serializer,
                options.logger,
                options.flushTimeoutMillis,
                options.maxQueueSize,
            )
            val logger: ILogger = options.logger
            val file = File(outboxPath)
            return Kk(logger, outboxPath, sender, file)
        }
        options.logger.i(io.sentry.h2_2.ERROR, "No outbox dir path is defined in options.")
        return null
    }

    override fun k(
        feedback: io.sentry.protocol.k,
        hint: io.sentry.H_2?,
    ): io.sentry.protocol.w_2 {
        val scopes = target as io.sentry.F1_2
        val combined = scopes.f
        // The default id is returned when the instance is disabled, the message is empty, or
        // capture throws.
        var id: io.sentry.protocol.w_2 = io.sentry.protocol.w_2.v
        if (!scopes.isEnabled) {
            scopes.l().logger.i(
                io.sentry.h2_2.WARNING,
                "Instance is disabled and this 'captureFeedback' call is a no-op.",
            )
        } else if (feedback.u.isEmpty()) {
            scopes.l().logger.i(
                io.sentry.h2_2.WARNING,
                "captureFeedback called with empty message.",
            )
        } else {
            // Errors from capture are logged with the message and never propagate to the caller.
            try {
                id = combined.P().k(feedback, hint, combined)
            } catch (th: Throwable) {
                scopes.l().logger.o(
                    io.sentry.h2_2.ERROR,
                    "Error while capturing feedback: " + feedback.u,
                    th,
                )
            }
        }
        return id
    }

    /**
     * Throws only when owner is non-null and the fragment's z flag is set; a null owner does
     * nothing.
     */
    override fun t(owner: Any?) {
        if ((owner as androidx.lifecycle.u_2?) != null) {
            val fragment = target as j2.c_2
            if (fragment.z) {
                throw IllegalStateException(
                    "Fragment " + fragment + " did not return a View from onCreateView() or this was called before onCreateView().",
                )
            }
        }
    }

    override fun e(value: Int) {}

    override fun s(adapter: ConnectionAdapter) {}

    override fun q() {}

    /**
     * Same timing as A, but also passes label with two null values.
     */
    override fun r(
        code: Int,
        startMillis: Long,
        label: String,
    ) {
        val elapsed: Long = System.currentTimeMillis() - startMillis
        (target as u3.e_2).B.e(code, elapsed, null, null, label)
    }

    /**
     * Returns an already-completed result when the loader reports 1; otherwise returns a false
     * state that the registered callback may update later.
     */
    fun requestLocationFuture(): u0.M0_2 {
        val loader = g2.h_2.a()
        return if (loader.b() == 1) {
            w1.i_2(true)
        } else {
            val state = u0.d_2.O(false, u0.P_2.z)
            loader.g(i2.c_2(state, this))
            state
        }
    }

    // Sends the request over Binder; the reply must echo the request id back.
    fun transactRecovery(request: RecoveryRequest): Boolean {
        // Only the two recovery request types exist, so the when needs no else branch; a reset
        // sends attempt 0.
        val code: Int = when (request) {
            is RetryRequest -> 1
            is ResetRequest -> 2
        }
        val attempt: Int = if (request is RetryRequest) request.attempt else 0
        val data: Parcel = Parcel.obtain()
        val reply: Parcel = Parcel.obtain()
        return try {
            data.writeInterfaceToken("com.elteto.core.vpn.api.ConnectionRecovery")
            data.writeInt(1)
            data.writeLong(request.id)
            data.writeInt(attempt)
            val transacted: Boolean = (target as IBinder).transact(code, data, reply, 0)
            if (!transacted) {
                false
            } else {
                // readException throws if the remote side wrote an exception, which the catch
                // clauses below turn into false.
                reply.readException()
                // 12 bytes is exactly one int (4) plus one long (8), so any extra or missing data
                // fails the check before reading.
                reply.dataAvail() == 12 && reply.readInt() == 1 && reply.readLong() == request.id
            }
        } catch (e: RemoteException) {
            false
        } catch (e2: RuntimeException) {
            false
        } finally {
            // Both parcels are recycled on every path, including failures.
            data.recycle()
            reply.recycle()
        }
    }

    override fun a(result: TotalCaptureResult) {}

    /**
     * POST requests to the node-probe path use the probe client; everything else picks the
     * no-retry client when the policy says NEVER, otherwise the default one.
     */
    override fun b(request: t.P_2): r7.h_2 {
        var outgoing = request
        val isPost: Boolean = request.c == "POST"
        val clients = target as ClientSet
        val client: n7.u_2
        // A non-POST request to the same path does not use the probe client.
        if (isPost && (request.b as n7.o_2).b().startsWith("/client/node-probe")) {
            client = clients.probeClient
            client.v.i()
        } else {
            val policy = requestPolicy(request)
            client = if (policy.retry == RetryMode.NEVER) {
                clients.noRetryClient
            } else {
                clients.defaultClient
            }
        }
        // Both tags can be added to one request; each rebuilds it through y() and s().
        if (RequestFlags.marked.get() == true) {
            outgoing = outgoing.y().apply { R(MarkedTag::class.java, MarkedTag) }.s()
        }
        val scope = RequestContext.current.get()
        if (scope != null) {
            outgoing = outgoing.y().apply { R(ScopeTag::class.java, ScopeTag(scope)) }.s()
        }
        return r7.h_2(client, outgoing)
    }

    /**
     * Writes a params object whose body appears inline when short, or as a digest when long.
     */
    @Throws(IOException::class)
    override fun c(writer: JsonWriter) {
        writer.name("params").beginObject()

        val body = target as ByteArray
        val length = body.size
        // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
        val base64: String = Base64.encodeToString(body, 0)
        // The limit applies to the raw byte count, not the Base64 text; a 12000-byte body writes
        // only bodydigest and bodylength 12000.
        if (length < 10000) {
            writer.name("body").value(base64)
        } else {
            // The digest is taken over the Base64 text; if it comes back null, no body field is
            // written at all.
            val digest: String? = z3.d_2.d(base64, "MD5")
            if (digest != null) {
                writer.name("bodydigest").value(digest)
            }
        }

        // bodylength is always the raw byte count, whichever branch ran.
        writer.name("bodylength").value(length.toLong())
        writer.endObject()
    }

    override fun m(value: Int) {}

    /**
     * Takes the object from the provider held in target, casts it to C4.g and returns r5.M_2.a of
     * it.
     */
    override fun get(): Any? {
        val firebaseApp = (target as t5.c_2).get() as C4.g
        return r5.M_2.a(firebaseApp)
    }

    /**
     * Cancels only runnables posted with this menu as token, such as the one scheduled by j.
     */
    override fun h(
        menu: l.h_2,
        item: l.i_2,
    ) {
        (target as l.e_2).z.removeCallbacksAndMessages(menu)
    }

    /**
     * Clears every pending message on the handler, then schedules a delayed runnable for the entry
     * after the matching menu.
     */
    override fun j(
        menu: l.h_2,
        item: l.i_2,
    ) {
        val popup = target as l.e_2
        val handler: Handler = popup.z
        handler.removeCallbacksAndMessages(null)
        val infos = popup.B
        val size = infos.size
        var index = 0
        // Linear search by identity; index becomes -1 when menu is not in the list, and the method
        // then returns without posting.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (infos[index] as l.d_2).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // The runnable gets the following entry, or null when menu is last; e.g. menu at index 2
        // of 3 entries gives null.
        index++
        val next: l.d_2? = if (index < infos.size) infos[index] as l.d_2 else null
        val runnable = A3.c_2(this, next, item, menu, 7, false)
        // Posting with menu as token lets h cancel this runnable before its 200 ms delay ends.
        val time: Long = SystemClock.uptimeMillis() + 200L
        popup.z.postAtTime(runnable, menu, time)
    }

    /**
     * The 1 before the request marks a non-null parcelable, as the AIDL convention does, and the
     * request is written right after it.
     */
    override fun z(o: Any?, o1: Any?) {
        val client: S3.e_2 = o as f4.d_2
        val completion = o1 as u4.i_2

        val callback = f4.g(completion, 0)
        val service = client.s() as f4.e_2
        val data = Parcel.obtain()

        data.writeInterfaceToken("com.google.android.gms.auth.blockstore.internal.IBlockstoreService")
        data.writeStrongBinder(callback)

        val request = target as N3.f_2
        data.writeInt(1)

        request.writeToParcel(data, 0)
        service.T(data, 10)
    }

    /**
     * Always throws a NullPointerException.
     */
    override fun l(): C.d0_2 {
        throw NullPointerException()
    }

    /**
     * For kind 15, builds "1" followed by one source code per type in enum declaration order;
     * other kinds use the default text.
     */
    override fun toString(): String {
        if (kind != 15) {
            return super.toString()
        }

        val sb = StringBuilder()
        sb.append("1")
        for (type in q4.A0_2.values()) {
            val map = this.target as EnumMap<q4.A0_2, q4.h_2>
            // Types missing from the map print as UNSET, so the string length is always one plus
            // the number of types.
            val source = map.get(type) ?: q4.h_2.UNSET
            sb.append(source.u)
        }
        return sb.toString()
    }
}
