/*
 * A single Runnable type runs many unrelated deferred jobs. The constructor stores an integer kind
 * and an untyped target, and run() switches on the kind, casts the target to the type that branch
 * expects and does that one job. Kind and target must be paired correctly when the object is
 * built, because a mismatch shows up only as a ClassCastException when the runnable executes. The
 * secondary constructors fix the kind for two callers (2 for a transport, 7 for a monitor) and
 * drop their other argument. Longer branches are split into private helpers that run() calls
 * directly.
 */
package app.runtime

import accessibility.ComposeAccessibilityDelegate
import android.app.Activity
import android.content.SharedPreferences
import android.hardware.camera2.CameraDevice
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.MotionEvent
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.platform.AndroidComposeView
import androidx.core.app.FrameMetricsAggregator
import androidx.lifecycle.a0_2
import app.diagnostics.DiagnosticsHelper
import camera.CameraImpl
import camera.CameraReopenAction
import camera.CameraStates
import camera.RequestBatcher
import camera.SessionCallback
import cameramanager.AvailabilityCallbackWrapper
import common.EventStager
import connectivity.ConnectionNotifier
import emoji.MetadataParser
import fontloading.FontMetadataLoader
import framelistener.FrameMetricsListener
import io.sentry.L1_2
import io.sentry.SentryLevel
import io.sentry.android.core.SystemEventsBreadcrumbsIntegration
import io.sentry.android.core.Y_2
import io.sentry.android.core.anr.AnrProfilingIntegration
import io.sentry.android.core.h0_2
import io.sentry.android.core.j0_2
import io.sentry.android.core.k0_2
import io.sentry.android.core.s0_2
import io.sentry.ndk.NativeScope
import monitoring.MonitorHandle
import scheduling.TaskScheduler
import services.EmojiMetadata
import services.ServiceBindRequest
import shared.TransportClient
import support.Checks
import support.Failures
import support.FileMapper
import tasks.TaskHandle
import typeface.TypefaceFactory
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * kind picks the branch in run(); any value not matched by 0 through 28 falls through to the final
 * else branch, which treats target as an AvailabilityCallbackWrapper.
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
) : Runnable {

    /**
     * Only the transport is kept as target; owner is accepted but not stored.
     */
    constructor(owner: TransportClient, transport: io.sentry.transport.c_2) : this(2, transport)

    /**
     * Only the monitor is kept as target; handle is accepted but not stored.
     */
    constructor(monitor: io.sentry.android.core.a_2, handle: MonitorHandle) : this(7, monitor)

    /**
     * The test and replacement of g happen under the lock on profiler.e, so only one caller sees
     * it non-null and completes it with null. The listener is notified outside the lock, and only
     * by the call that did the completion.
     */
    private fun onPerfettoTimeout() {
        val profiler = target as k0_2
        var timedOut = false
        synchronized(profiler.e) {
            val pending = profiler.g
            if (pending != null) {
                profiler.a.i(SentryLevel.WARNING, "Timed out waiting for Perfetto profiling result.")
                profiler.g.accept(null)
                profiler.g = j0_2(profiler)
                timedOut = true
            }
        }
        if (timedOut) {
            val listener = profiler.i
            if (listener != null) {
                listener.a(io.sentry.profiling.c_2.NOT_RECORDED)
            }
        }
    }

    /**
     * Builds one string by appending each item followed by the separator, so items a and b with
     * separator ';' are stored as 'a;b;' with a trailing separator, and an empty queue stores an
     * empty string. The queue's monitor is held across both the build and the commit, and commit()
     * writes synchronously.
     */
    private fun commitPrefs() {
        val stager = target as EventStager
        synchronized(stager.items as ArrayDeque<*>) {
            val editor = (stager.preferences as SharedPreferences).edit()
            val key = stager.key as String
            val builder = StringBuilder()
            for (item in stager.items as ArrayDeque<String>) {
                builder.append(item)
                builder.append(stager.separator as String)
            }
            editor.putString(key, builder.toString()).commit()
        }
    }

    /**
     * submit gets the whole pending collection under batcher.lock, and the collection is cleared
     * in finally, so it is emptied even if submit throws. An empty collection skips submit
     * entirely.
     */
    private fun flushPending() {
        val batcher = target as RequestBatcher
        synchronized(batcher.lock) {
            if (!batcher.pending.isEmpty()) {
                try {
                    batcher.submit(batcher.pending)
                } finally {
                    batcher.pending.clear()
                }
            }
        }
    }

    override fun run() {
        when (kind) {
            // The queued task runs at most once and is then cleared; if task.run() throws,
            // pendingTask stays set.
            0 -> {
                val executor = target as DrawListenerExecutor
                val task = executor.pendingTask
                if (task != null) {
                    task.run()
                    executor.pendingTask = null
                }
            }
            1 -> HostDialog.runBackFallback(target as HostDialog)
            2 -> {
                val transport = target as io.sentry.transport.c_2
                // An exception from c(false) goes to Failures.handle instead of reaching the
                // thread that runs this.
                try {
                    transport.c(false)
                } catch (t: Throwable) {
                    Failures.handle(t)
                }
            }
            // N0_3 is cleared first, then H0_3 must be non-null and a hover-exit event; any other
            // action makes error() throw an IllegalStateException.
            3 -> {
                val host = target as AndroidComposeView
                host.N0_3 = false
                val event = host.H0_3!!
                when (event.actionMasked) {
                    MotionEvent.ACTION_HOVER_EXIT -> host.D(event)
                    else -> error("The ACTION_HOVER_EXIT event was not cleared.")
                }
            }
            // Layout runs first, then the semantics check, each inside its own trace section that
            // is closed in finally. The flag is reset only when both calls return normally.
            4 -> {
                val asyncMeasure = target as ComposeAccessibilityDelegate
                Trace.beginSection("measureAndLayout")
                try {
                    asyncMeasure.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    asyncMeasure.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                asyncMeasure.checkingForSemanticsChanges = false
            }
            // Returns from run early if no callback is registered when checked. Every exception in
            // the runCatching block, including a bad status or an unopenable file, is reported
            // through onFailed, and cleanUp runs on both the success and the failure path.
            5 -> {
                val fontRunnable = target as FontMetadataLoader
                synchronized(fontRunnable.lock) {
                    if (fontRunnable.callback == null) return
                }
                runCatching {
                    val res = fontRunnable.retrieveFontInfo()
                    val status = res.resultCode
                    if (status == 2) {
                        synchronized(fontRunnable.lock) {}
                    }
                    // Only status 0 goes on; for example status 1 throws here and reaches onFailed
                    // with the message 'fetchFonts result is not OK. (1)'.
                    if (status != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($status)")
                    }
                    // The trace sections nest: buildTypeface encloses MetadataRepo.create, and
                    // each finally closes its own section, so begin and end stay balanced even
                    // when an exception escapes.
                    val metadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val tf = TypefaceFactory.impl.createFromFontInfo(fontRunnable.context, arrayOf(res), 0)
                        val config = FileMapper.mmap(fontRunnable.context, res.uri)
                        // A null mapped buffer and a null typeface lead to the same failure.
                        if (config == null || tf == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            EmojiMetadata(tf, MetadataParser.read(config))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock, so if it was cleared after the
                    // early check, the ?. call skips delivery.
                    synchronized(fontRunnable.lock) { fontRunnable.callback?.onLoaded(metadata) }
                    fontRunnable.cleanUp()
                }.onFailure { cause ->
                    synchronized(fontRunnable.lock) { fontRunnable.callback?.onFailed(cause) }
                    fontRunnable.cleanUp()
                }
            }
            // listFiles() returns null when target is not a readable directory, and then nothing
            // is done. The cutoff is five minutes before L1_2.f. For example, with L1_2.f at
            // 1,000,000 ms the cutoff is 700,000, so a file modified at 650,000 is passed to b_2.g
            // and one modified at 800,000 is left alone.
            6 -> {
                (target as File).listFiles()?.forEach { file: File ->
                    val isOlder = file.lastModified() < (L1_2.f - TimeUnit.MINUTES.toMillis(5))
                    if (isOlder) {
                        io.sentry.util.b_2.g(file)
                    }
                }
            }
            7 -> {
                val performanceRunnable = target as io.sentry.android.core.a_2
                // uptimeMillis stops during deep sleep, so B can only be compared with other
                // uptime readings.
                performanceRunnable.B = SystemClock.uptimeMillis()
                performanceRunnable.C.set(false)
            }
            8 -> {
                val helper = target as DiagnosticsHelper
                val agg = (helper.lazyAggregator as io.sentry.util.f_2).a() as FrameMetricsAggregator
                val sparse = agg.a
                val metricsArray = sparse.activities as ArrayList<*>
                // Walking from the end means removeAt(i) never shifts an index that is still to be
                // visited. Only entries whose activity is still reachable have the listener
                // removed from their window and are dropped; cleared references stay in the list.
                for (i in metricsArray.size - 1 downTo 0) {
                    val ref = metricsArray[i] as WeakReference<Activity>
                    val activity = ref.get()
                    if (ref.get() != null) {
                        activity!!.window.removeOnFrameMetricsAvailableListener(sparse.listener as FrameMetricsListener)
                        metricsArray.removeAt(i)
                    }
                }
            }
            9 -> (target as io.sentry.android.core.h_2).j(true)
            10 -> (target as io.sentry.android.core.t_2).a(null, true)
            11 -> {
                val continuousRunnable = target as Y_2
                val replay = continuousRunnable.y
                // h() runs only when z is set; the replay controller and continuous profiler are
                // stopped in either case.
                if (continuousRunnable.z) {
                    replay.h()
                }
                replay.l().getReplayController().stop()
                replay.l().getContinuousProfiler().c(false)
            }
            12 -> {
                val receiverRunnable = target as h0_2
                // r.a() is called before use {}, which closes r after k(true) returns or throws.
                receiverRunnable.r.a()
                receiverRunnable.r.use {
                    receiverRunnable.k(true)
                }
            }
            13 -> onPerfettoTimeout()
            14 -> {
                // Move every queued node back onto the free list, then reset the pool.
                val tree = (target as s0_2).h
                while (true) {
                    val node = tree.head ?: break
                    tree.head = node.next
                    val tail = tree.recycler
                    node.next = tail.a
                    tail.a = node
                }
                tree.current = null
                tree.size = 0
                tree.position = 0
            }
            15 -> {
                val eventsRunnable = target as SystemEventsBreadcrumbsIntegration
                eventsRunnable.z(eventsRunnable.w)
            }
            16 -> {
                val profilingRunnable = target as AnrProfilingIntegration
                profilingRunnable.y = SystemClock.uptimeMillis()
            }
            17 -> (target as io.sentry.internal.modules.f_2).a()
            18 -> {
                val asyncRunnable = target as io.sentry.android.ndk.b_2
                asyncRunnable.b
                NativeScope.nativeClearAttachments()
            }
            19 -> {
                // Each listener receives the ConnectionNotifier itself. Iterating a
                // CopyOnWriteArrayList walks a snapshot, so listeners added or removed during the
                // loop do not affect this pass.
                for (listener in (target as ConnectionNotifier).listeners as CopyOnWriteArrayList<io.sentry.transport.n_2>) {
                    listener.a(target)
                }
            }
            20 -> {
                val swipeRunnable = target as TaskHandle
                // The handle is wrapped in a new d_2 with first argument 9, and the wrapper goes
                // to the handle's scheduler instead of running here.
                val task = io.sentry.android.core.internal.gestures.d_2(9, swipeRunnable)
                (swipeRunnable.scheduler as TaskScheduler).submit(task)
            }
            21 -> commitPrefs()
            22 -> {
                val serviceRunnable = target as ServiceBindRequest
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: ${serviceRunnable.intent.action} finishing.",
                )
                // Completing with null lets the bind request finish without a value after the
                // warning is logged.
                serviceRunnable.completion.complete(null)
            }
            23 -> RippleHostView.a(target as RippleHostView)
            24 -> {
                // Both config-and-close flags are cleared, then the next step depends on the state
                // index. Indexes 1 and 4 check that releasedSessions is empty and finish closing.
                // Index 6 schedules a reopen when errorCode is non-zero and otherwise calls
                // open(false). Any other index is only logged.
                val cameraRunnable = target as CameraImpl
                cameraRunnable.configAndCloseActive = false
                cameraRunnable.configAndCloseRequested = false
                cameraRunnable.debugLog("OpenCameraConfigAndClose is done, state: ${CameraStates.stateName(cameraRunnable.state)}", null)
                when (CameraStates.stateIndex(cameraRunnable.state)) {
                    1, 4 -> {
                        Checks.checkState(null, cameraRunnable.releasedSessions.isEmpty())
                        cameraRunnable.finishClose()
                    }
                    6 -> {
                        val errorCode = cameraRunnable.errorCode
                        if (errorCode != 0) {
                            cameraRunnable.debugLog("OpenCameraConfigAndClose in error: ${CameraImpl.errorName(errorCode)}", null)
                            cameraRunnable.reopener.schedule()
                        } else {
                            cameraRunnable.open(false)
                        }
                    }
                    else -> cameraRunnable.debugLog("OpenCameraConfigAndClose finished while in state: ${CameraStates.stateName(cameraRunnable.state)}", null)
                }
            }
            25 -> (target as CameraDevice).close()
            26 -> {
                val reconnectRunnable = target as a0_2
                // Nothing happens when v is set. Otherwise checkState is given whether the camera
                // state is 6 or 7, and shouldForceOpen chooses between forceOpen(true) and
                // open(true).
                if (!reconnectRunnable.v) {
                    val action = reconnectRunnable.x as CameraReopenAction
                    Checks.checkState(null, action.camera.state == 7 || action.camera.state == 6)
                    if (action.shouldForceOpen()) {
                        action.camera.forceOpen(true)
                    } else {
                        action.camera.open(true)
                    }
                }
            }
            27 -> flushPending()
            28 -> {
                // Each callback in the set is passed itself as the argument; LinkedHashSet keeps
                // them in insertion order.
                for (listener in (target as LinkedHashSet<SessionCallback>)) {
                    listener.onSessionEvent(listener)
                }
            }
            else -> (target as AvailabilityCallbackWrapper).wrapped.onCameraAccessPrioritiesChanged()
        }
    }
}
