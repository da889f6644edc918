/*
 * Holds seven untyped slots whose meaning is fixed by `kind`, which the chosen constructor sets.
 * One constructor builds a Crashlytics-style directory tree, one wires key-value stores to a
 * worker group, one keeps connect-timing telemetry state, one keeps Sentry frame-tracking state,
 * and the rest just store providers. `get()` acts as a factory over those providers. Every other
 * method casts slots to the types its own constructor stored, so a method must only be called on
 * an instance built by the matching constructor, or the cast throws `ClassCastException`.
 */
package app.diagnostics

import app.auth.TaggedWrapper
import app.billing.CurrentTimeMillisRef
import app.crash.SentryComponent
import app.dispatch.CallbackDispatcher
import app.model.GroupedServer
import app.network.dto.ClientApi
import app.network.dto.ErrorUtils
import app.network.dto.RecentLog
import app.network.dto.RequestSessionSnapshot
import app.network.dto.SessionStatus
import app.session2.Analytics
import app.session2.AnalyticsSchema
import app.session2.ConfigValueSupplier
import app.session2.ConnectFailureTelemetry
import app.session2.DispatchAdapter
import app.session2.TelemetryManager
import app.storage.FileStateStore
import app.update.ChannelFactory
import app.update.ReportingUtils
import app.util.MapUtils
import app.vpn.control.TaskRunnable
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.util.SparseIntArray
import androidx.core.app.FrameMetricsAggregator
import async.DispatchContext
import backends.BackendSet
import clock.WallClock
import common.Hashes
import guard.SyncGuard
import http.RequestClient
import inject.AppFactory
import inject.AppProvider
import io.sentry.android.core.M_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.internal.gestures.d_2
import io.sentry.android.core.m0_2
import io.sentry.h2_2
import io.sentry.util.a_2
import io.sentry.util.f_2
import io.sentry.util.g
import java.io.File
import java.util.Collections
import java.util.HashMap
import java.util.WeakHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference
import keys.KeyValueStore
import locks.MutexFactory
import metadata.KeyedEntries
import metadata.MetadataFiles
import metadata.PendingEntries
import prefs.PreferenceStore
import process.ProcessInfoSource
import provider.InstanceProvider
import report.ClientSession
import repository.FlowCollectionBody
import repository.SessionConfig
import repository.SessionEvents
import repository.SessionRepository
import repository.SessionSource
import scheduling.Scheduler
import scheduling.UploadTask
import store.EventQueue
import store.MetricsStore
import telemetry.EventSink
import transport.ContextHolder
import transport.TransportFactory
import tuples.AuthResult
import uptime.UptimeClock
import vpn.ConnectionController
import workers.WorkerGroup

class DiagnosticsHelper : TransportFactory, AppFactory {
    /**
     * Set once at construction. `get()` checks only whether it equals 7, and the other methods
     * never read it.
     */
    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var third: Any? = null
    @JvmField
    var fourth: Any? = null
    @JvmField
    var fifth: Any? = null
    @JvmField
    var sixth: Any? = null
    @JvmField
    var seventh: Any? = null

    /**
     * Stores the providers unchanged with a caller-chosen kind. `get()` later casts these slots
     * back to provider types, so the argument order must match the branch that `kind` selects.
     */
    constructor(
        provider: AppProvider?,
        provider2: InstanceProvider?,
        provider3: InstanceProvider?,
        provider4: InstanceProvider?,
        provider5: InstanceProvider?,
        provider6: InstanceProvider?,
        provider7: InstanceProvider?,
        kind: Int
    ) {
        this.kind = kind
        primary = provider
        secondary = provider2
        third = provider3
        fourth = provider4
        fifth = provider5
        sixth = provider6
        seventh = provider7
    }

    /**
     * Any header other than 8 gets a fresh AtomicBoolean and four maps. Those maps have capacity
     * 16 and load factor 1.0, so they first resize only when a 17th entry is added.
     */
    constructor(header: Int) {
        kind = header
        when (header) {
            // kind 8 keeps every slot empty
            8 -> {}
            else -> {
                primary = AtomicBoolean()
                secondary = null
                third = HashMap<Any?, Any?>(16, 1.0f)
                fourth = HashMap<Any?, Any?>(16, 1.0f)
                fifth = HashMap<Any?, Any?>(16, 1.0f)
                sixth = HashMap<Any?, Any?>(16, 1.0f)
                seventh = null
            }
        }
    }

    /**
     * Kind 0 slot layout: primary is the account id, secondary is filesDir (used by
     * deleteFileSystem), third is the root, fourth is open-sessions (used by resolveFile), fifth
     * is reports, sixth is priority-reports and seventh is native-reports.
     */
    constructor(context: Context) {
        kind = 0
        val clientSession = ProcessInfoSource.INSTANCE.current(context) as ClientSession
        val accountId = clientSession.name
        primary = accountId
        val filesDir = context.filesDir
        secondary = filesDir
        // A non-empty id longer than 40 characters is hashed. A shorter one has every character
        // outside letters, digits and dots replaced, so "user@x:1" becomes
        // ".crashlytics.v3/user_x_1". An empty id falls back to the fixed legacy directory name.
        val dirName = if (accountId.isNotEmpty()) {
            ".crashlytics.v3" + File.separator +
                    (if (accountId.length > 40) Hashes.hash(accountId) else accountId.replace(Regex("[^a-zA-Z0-9.]"), "_"))
        } else {
            ".com.google.firebase.crashlytics.files.v1"
        }
        val crashlyticsDir = File(filesDir, dirName)
        // Each directory is ensured before it is stored, so a stale regular file at that path is
        // replaced. A failed mkdirs is only logged and still leaves the path in its slot.
        ensureDirectory(crashlyticsDir)
        third = crashlyticsDir
        val openSessionsDir = File(crashlyticsDir, "open-sessions")
        ensureDirectory(openSessionsDir)
        fourth = openSessionsDir
        val reportsDir = File(crashlyticsDir, "reports")
        ensureDirectory(reportsDir)
        fifth = reportsDir
        val priorityDir = File(crashlyticsDir, "priority-reports")
        ensureDirectory(priorityDir)
        sixth = priorityDir
        val nativeDir = File(crashlyticsDir, "native-reports")
        ensureDirectory(nativeDir)
        seventh = nativeDir
    }

    /**
     * Kind 1: both KeyValueStores take this helper as owner, and scheduleAction later reaches back
     * through that owner to the WorkerGroup in `third`. `fifth` is the store built with `true`,
     * and it is the one scheduleAction uses.
     */
    constructor(sessionId: String?, fileStore: DiagnosticsHelper?, workers: WorkerGroup?) {
        kind = 1
        fourth = KeyValueStore(this, false)
        fifth = KeyValueStore(this, true)
        sixth = PendingEntries(0)
        seventh = AtomicMarkableReference<Any?>(null, false)
        primary = sessionId
        secondary = MetadataFiles(fileStore)
        third = workers
    }

    /**
     * Kind 3: `secondary` supplies the current time as a Long and `third` supplies the network
     * type string. `primary` starts as "manual" and keeps that mode until connectStart overwrites
     * it.
     */
    constructor(provider: ConfigValueSupplier?, provider2: ConfigValueSupplier?) {
        kind = 3
        val manager = TelemetryManager
        val trackFunction = DispatchAdapter(2, manager, TelemetryManager::class.java, "track", "track(Ljava/lang/String;Ljava/util/Map;)V", 0, 4)
        val easyTrackFunction = CallbackDispatcher(1, manager, TelemetryManager::class.java, "trackConnectSuccess", "trackConnectSuccess(Ljava/util/Map;)V", 0, 26)
        secondary = provider
        third = provider2
        fourth = trackFunction
        fifth = easyTrackFunction
        primary = "manual"
    }

    constructor(
        provider: Function0<*>?,
        apiIndex: Function0<*>,
        provider3: Function0<*>?,
        provider4: Function0<*>?,
        provider5: Function0<*>?,
        regionTier: Function0<*>,
        storefrontCountry: Function0<*>
    ) {
        kind = 4
        primary = provider
        secondary = apiIndex
        third = provider3
        fourth = provider4
        fifth = provider5
        sixth = regionTier
        seventh = storefrontCountry
    }

    /**
     * Kind 5: `third` holds the TaggedWrapper that resolveProducer reads the current user state
     * from. `fourth` holds the time reference, `sixth` a channel and `seventh` a mutex.
     */
    constructor(sessionRepository: FileStateStore?, apiService: ClientApi?, sessions: TaggedWrapper, vpnController: ConnectionController?) {
        kind = 5
        val context = CurrentTimeMillisRef
        primary = sessionRepository
        secondary = apiService
        third = sessions
        fourth = context
        fifth = vpnController
        sixth = ChannelFactory.create(-1, 6, null)
        seventh = MutexFactory.create()
    }

    /**
     * Kind 6 holds Sentry frame-tracking state. `fourth` is a WeakHashMap keyed by activity, so
     * recorded frame counts do not keep a destroyed activity reachable. `fifth` supplies the
     * Handler used by runOnMainThread, and `secondary` the options read by
     * isFramesTrackingEnabled.
     */
    constructor(generator: g, options: SentryAndroidOptions) {
        kind = 6
        val pixelCopy = M_2()
        third = ConcurrentHashMap<Any, Any>()
        fourth = WeakHashMap<Any, Any>()
        sixth = a_2()
        val logger = options.logger
        seventh = f_2(d_2(generator, logger))
        primary = f_2(SentryComponent(16))
        secondary = options
        fifth = pixelCopy
    }

    /**
     * Builds a new object on every call and resolves each provider again each time. Kind 7 yields
     * an UploadTask with fresh clocks, and every other kind yields a SessionRepository built from
     * the seven AppProviders.
     */
    override fun get(): Any {
        return when (kind) {
            7 -> {
                val context = (primary as ContextHolder).context as Context
                val executorsModuleLazyProvider = (secondary as InstanceProvider).get() as BackendSet
                val fileMigratorLazyProvider = (third as InstanceProvider).get() as EventQueue
                val telemetryLazyProvider = (fourth as Analytics).get() as Scheduler
                val idleTimeoutExecutorProvider = (fifth as InstanceProvider).get() as Executor
                val idleTimeoutProvider = (sixth as InstanceProvider).get() as SyncGuard
                val wallClock = WallClock(17)
                val uptimeClock = UptimeClock(17)
                val dirSizeProvider = (seventh as InstanceProvider).get() as MetricsStore
                UploadTask(context, executorsModuleLazyProvider, fileMigratorLazyProvider, telemetryLazyProvider, idleTimeoutExecutorProvider, idleTimeoutProvider, wallClock, uptimeClock, dirSizeProvider)
            }
            else -> SessionRepository(
                (primary as AppProvider).get() as PreferenceStore,
                (secondary as AppProvider).get() as SessionSource,
                (third as AppProvider).get() as FlowCollectionBody,
                (fourth as AppProvider).get() as SessionEvents,
                (fifth as AppProvider).get() as RequestClient,
                (sixth as AppProvider).get() as SessionConfig,
                (seventh as AppProvider).get() as DispatchContext
            )
        }
    }

    /**
     * The block runs inside the resource returned by the sixth slot's `a()`, which `use` closes
     * even if the body throws. Nothing is recorded when frame tracking is off.
     */
    fun addActivity(activity: Activity) {
        (sixth as a_2).a().use {
            if (isFramesTrackingEnabled()) {
                runOnMainThread(
                    io.sentry.android.core.b_2(this, activity, 0),
                    "FrameMetricsAggregator.add"
                )
                // Stores a starting frame-count snapshot for this activity. A null result leaves
                // any earlier entry for the activity in place.
                val frameCounts = collectFrameCounts()
                if (frameCounts != null) {
                    (fourth as WeakHashMap<Any, Any>)[activity] = frameCounts
                }
            }
        }
    }

    fun connectStart(normalizedMode: String, resolveNodeType: GroupedServer?) {
        // Remembers the start time, mode and node type so that reportConnectFailure can compute
        // latency and repeat these fields. A null server gives a null node_type in both events.
        sixth = ((secondary as ConfigValueSupplier).invoke() as Long)
        primary = normalizedMode
        val nodeType = resolveNodeType?.let { ReportingUtils.getUserTier(it) }
        seventh = nodeType
        (fourth as EventSink).invoke(
            "connect_start",
            MapUtils.of(
                AuthResult("mode", normalizedMode),
                AuthResult("node_type", nodeType)
            )
        )
    }

    /**
     * Sums the first SparseIntArray of the aggregator, whose keys are frame durations in
     * milliseconds and whose values are counts. For example, {10:50, 30:4, 800:1} yields 55
     * frames, 4 slow and 1 frozen. It returns null when tracking is disabled, and an empty array
     * or a null first entry gives all zeros.
     */
    fun collectFrameCounts(): io.sentry.android.core.c_2? {
        return if (isFramesTrackingEnabled() && (seventh as f_2<*>).a() as Boolean) {
            val totalFrames = (primary as f_2<*>).a()
            val metricsMap = (totalFrames as FrameMetricsAggregator).a.c as Array<SparseIntArray?>
            val frameMetrics = if (metricsMap.isNotEmpty()) metricsMap[0] else null
            var frames = 0
            var slow = 0
            var frozen = 0
            if (frameMetrics != null) {
                for (i in 0 until frameMetrics.size()) {
                    val frameTime = frameMetrics.keyAt(i)
                    val frameCount = frameMetrics.valueAt(i)
                    frames += frameCount
                    // The else-if keeps each frame in at most one bucket, so frozen frames are not
                    // also counted as slow. Frames of 16 ms or less only add to the total.
                    if (frameTime > 700) {
                        frozen += frameCount
                    } else if (frameTime > 16) {
                        slow += frameCount
                    }
                }
            }
            io.sentry.android.core.c_2(frames, slow, frozen)
        } else {
            null
        }
    }

    /**
     * Resolves the name against filesDir, which is `secondary` in kind 0. A message is written
     * only when the path existed and the whole tree was removed, and only if the tag is loggable
     * at DEBUG (level 3).
     */
    fun deleteFileSystem(range: String) {
        val result = File(secondary as File, range)
        if (result.exists() && deleteRecursively(result)) {
            val message = "Deleted previous Crashlytics file system: " + result.path
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
        }
    }

    /**
     * A given snapshot must match the current user's identity, and a guest snapshot must also
     * carry the same token. A mismatch throws CancellationException, so coroutine callers see
     * cancellation rather than a failure. When the snapshot matches it is returned itself, and
     * null falls back to the current user state.
     */
    fun resolveProducer(n7: RequestSessionSnapshot?): RequestSessionSnapshot? {
        val userState = (third as TaggedWrapper).getUserState()
        if (n7 != null) {
            val isSame = ErrorUtils.isSameIdentity(n7, userState) &&
                    (n7.type != SessionStatus.GUEST || n7.token == userState.token)
            if (!isSame) {
                throw CancellationException("Boost event producer belongs to a stale session.")
            }
        }
        return n7 ?: userState
    }

    fun reportConnectFailure(v5: ConnectFailureTelemetry) {
        val startTime = sixth as Long?
        if (startTime != null) {
            // Clearing the start time first means one connectStart produces at most one failure
            // event. A later failure without a new start reports nothing.
            sixth = null
            val stage = v5.stage
            // request id of the most recent API call that did not answer with 2xx
            val rid = if (stage == "config" || stage == "report") {
                // Statuses such as 304 or 500 both qualify, since any status outside 200..299
                // counts.
                RecentLog.snapshot().lastOrNull { it.status !in 200..299 }?.rid
            } else null
            (fourth as EventSink).invoke(
                "connect_failed",
                MapUtils.of(
                    AuthResult("stage", stage),
                    AuthResult("err", v5.error),
                    AuthResult(
                        "ms_b",
                        AnalyticsSchema.bucketLatency(
                            ((secondary as ConfigValueSupplier).invoke() as Number).toLong() - startTime
                        )
                    ),
                    AuthResult("mode", primary as String),
                    AuthResult("node_type", seventh as String?),
                    AuthResult("attempt", 1),
                    AuthResult(
                        "net",
                        AnalyticsSchema.networkTypeLabel(
                            (third as ConfigValueSupplier).invoke() as String
                        )
                    ),
                    AuthResult("rid", rid)
                )
            )
        }
    }

    /**
     * In kind 0, `fourth` is the open-sessions directory. The subdirectory is created if needed,
     * and mkdirs returning false for an existing directory is harmless. Only the path of the
     * returned file is built; the file itself is not created.
     */
    fun resolveFile(t: String, request: String): File {
        val root = fourth as File
        val dir = File(root, t)
        dir.mkdirs()
        return File(dir, request)
    }

    fun isFramesTrackingEnabled(): Boolean {
        // Returns true only when the flag from the seventh slot's `a()` is true, frames tracking
        // is enabled, and performance V2 is disabled.
        return if ((seventh as f_2<*>).a() as Boolean) {
            val sentryOptions = secondary as SentryAndroidOptions
            sentryOptions.isEnableFramesTracking && !sentryOptions.isEnablePerformanceV2
        } else {
            false
        }
    }

    /**
     * Depending on `c()`, the task either runs synchronously on the caller's thread or is posted,
     * wrapped together with this helper and the context, to the Handler from the fifth slot. Any
     * Throwable is swallowed, including one thrown by a task run inline, and a warning is logged
     * only when context is non-null.
     */
    fun runOnMainThread(task: Runnable, context: String?) {
        try {
            val look = io.sentry.android.core.internal.util.e_2.a
            if (look.c()) {
                task.run()
            } else {
                val mainHandler = (fifth as M_2).a as Handler
                mainHandler.post(m0_2(this, task, context, 1))
            }
        } catch (e: Throwable) {
            context?.let {
                val options = secondary as SentryAndroidOptions
                options.logger.i(h2_2.WARNING, "Failed to execute $context")
            }
        }
    }

    /**
     * Under the store's lock, an unchanged key returns early with nothing scheduled. A changed key
     * sets the reference's mark to true, which flags unwritten entries.
     */
    fun scheduleAction(key: String) {
        val store = fifth as KeyValueStore
        synchronized(store) {
            if (!((store.current as AtomicMarkableReference<*>).reference as KeyedEntries).tryUpdate(key)) {
                return
            }
            val reference = store.current as AtomicMarkableReference<Any?>
            reference.set(reference.reference as KeyedEntries, true)
        }
        // The compare-and-set lets only one write action be pending. If another action already
        // sits in pendingWrite, the loop exits and that pending write covers the marked change. If
        // the slot became null again between the attempt and the check, the loop tries again.
        val action = TaskRunnable(20, store)
        val sentryExecutorReference = store.pendingWrite as AtomicReference<Any?>
        do {
            if (sentryExecutorReference.compareAndSet(null, action)) {
                ((store.owner as DiagnosticsHelper).third as WorkerGroup).background.submit(action)
                return
            }
        } while (sentryExecutorReference.get() == null)
    }

    companion object {
        @JvmStatic
        @Synchronized
        fun ensureDirectory(endpoint: File) {
            if (endpoint.exists()) {
                if (endpoint.isDirectory) {
                    return
                }
                val message = "Unexpected non-directory file: $endpoint; deleting file and creating new directory."
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", message, null)
                }
                endpoint.delete()
            }
            if (!endpoint.mkdirs()) {
                Log.e("FirebaseCrashlytics", "Could not create Crashlytics-specific directory: $endpoint", null)
            }
        }

        @JvmStatic
        fun deleteRecursively(input: File): Boolean {
            val children = input.listFiles()
            if (children != null) {
                for (child in children) {
                    deleteRecursively(child)
                }
            }
            return input.delete()
        }

        @JvmStatic
        fun asList(items: Array<Any?>?): List<Any?> {
            return if (items == null) {
                Collections.emptyList()
            } else {
                items.asList()
            }
        }
    }
}
