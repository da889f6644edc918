/*
 * Bundles many unrelated deferred tasks into one Runnable. The constructor stores a case number u
 * and two untyped arguments w and v, and run() casts w and v to whatever types the selected branch
 * expects. The branches cover Sentry integration setup and teardown, and feeding breadcrumbs,
 * trace and user to the native scope. They also handle job and task completion, a service's
 * recovery-service bind, and camera capture-result and use-case bookkeeping, with a delayed
 * main-Looper post as the fallback. Nothing checks the pairing of u with w and v in advance, so a
 * mismatch only shows up as a ClassCastException when run() executes.
 */
package io.sentry

import android.app.Activity
import android.app.Application
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.view.Choreographer
import android.view.Surface

import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.firebase.messaging.FirebaseMessaging
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService

import app.recovery.RecoveryServiceBinding

import io.sentry.android.core.AnrIntegration
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.anr.AnrProfilingIntegration
import io.sentry.ndk.NativeScope

import java.io.IOException
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random

import kotlin.jvm.internal.Ref

import app.main.s3_2

/** Runs one of several deferred actions, selected by [u]. */
class S2_2(
    @JvmField val w: Any?,
    @JvmField val u: Int,
    @JvmField val v: Any?,
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any u outside 0 to 22, negatives included, falls to the else branch instead of failing.
        when (u) {
            0 -> {
                // The DEBUG log and the b_2.a call come after addShutdownHook, so both are skipped
                // if adding the hook throws.
                val integration = w as ShutdownHookIntegration
                integration.u.addShutdownHook(integration.v)
                (v as SentryAndroidOptions).logger.log(SentryLevel.DEBUG, "ShutdownHookIntegration installed.")
                io.sentry.util.b_2.a("ShutdownHook")
            }
            1 -> {
                val options = v as SentryAndroidOptions
                val integration = w as AnrIntegration
                val lock = integration.w
                // The steps from lock.a() to close() mirror Kotlin's use: close runs on success
                // and on failure, and d is called only while integration.v is false.
                lock.a()
                try {
                    if (!integration.v) {
                        integration.d(options)
                    }
                } catch (e: Throwable) {
                    // If d throws, a failing close is attached to the original error with
                    // addSuppressed and the original is rethrown, so the first cause is kept.
                    try {
                        lock.close()
                    } catch (closeError: Throwable) {
                        e.addSuppressed(closeError)
                    }
                    throw e
                }
                lock.close()
            }
            2 -> (w as io.sentry.android.core.F_2).d(v as ILogger)
            3 -> {
                val observer = v as io.sentry.android.core.E_2?
                if (observer != null) {
                    ProcessLifecycleOwner.C.z.g(observer)
                }
            }
            4 -> {
                val integration = w as FeedbackShakeIntegration
                val options: SentryOptions = v as SentryAndroidOptions
                val detector = integration.v
                val application: Application = integration.u
                val logger = options.logger
                // Setting f and calling b happen under one monitor on detector, so code that also
                // synchronizes on detector never sees b run with the old logger.
                synchronized(detector) {
                    detector.f = logger
                    detector.b(application)
                }
            }
            5 -> {
                val integration = w as FeedbackShakeIntegration
                val activity = v as Activity
                // The dialog is shown only when x is true, o(activity) is false and the activity
                // is neither finishing nor destroyed.
                if (integration.x && !integration.o(activity) && !activity.isFinishing && !activity.isDestroyed) {
                    var dialog: io.sentry.android.core.x0_2? = null
                    try {
                        dialog = io.sentry.android.core.x0_2(activity)
                        dialog.show()
                    } catch (e: Throwable) {
                        // dialog is still null if the constructor threw, so q only gets a dialog
                        // that was created; the error is logged and not rethrown.
                        if (dialog != null) {
                            integration.q(dialog)
                        }
                        integration.w.logger.log(SentryLevel.ERROR, "Failed to show feedback dialog on shake.", e)
                    }
                }
            }
            6 -> {
                val dialog = w as io.sentry.android.core.x0_2
                val activity = v as Activity
                // The activity is checked when run() executes, not when the task was built, since
                // it may have finished in between.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    dialog.show()
                }
            }
            7 -> {
                val integration = w as AnrProfilingIntegration
                val profileManager = v as io.sentry.android.core.anr.d_2?
                if (profileManager != null) {
                    // Only IOException from close is caught, and it is logged at WARNING without
                    // the exception object; anything else escapes run().
                    try {
                        profileManager.close()
                    } catch (e: IOException) {
                        integration.C.log(SentryLevel.WARNING, "Failed to close AnrProfileManager")
                    }
                }
            }
            8 -> {
                val collector = w as io.sentry.android.core.internal.util.r_2
                val logger = v as io.sentry.android.core.u_2
                // The two lookups are independent: if getInstance() throws, which it does on a
                // thread without a Looper, E is left unset and the field lookup still runs.
                try {
                    collector.E = Choreographer.getInstance()
                } catch (e: Throwable) {
                    logger.log(
                        SentryLevel.ERROR,
                        "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.",
                        e,
                    )
                }
                try {
                    // mLastFrameTimeNanos is not public, so setAccessible is needed to read it;
                    // only NoSuchFieldException is caught, and other reflection failures
                    // propagate.
                    collector.F = Choreographer::class.java.getDeclaredField("mLastFrameTimeNanos")
                    collector.F.isAccessible = true
                } catch (e: NoSuchFieldException) {
                    logger.log(SentryLevel.ERROR, "Unable to get the frame timestamp from the choreographer: ", e)
                }
            }
            9 -> {
                val ndkObserver = w as io.sentry.android.ndk.b_2
                val options = ndkObserver.a
                val breadcrumb = v as e_2
                // Locale.ROOT keeps the result independent of the device locale, e.g. a level
                // named INFO becomes "info" even under Turkish rules; a null level stays null.
                val level = breadcrumb.C?.name?.lowercase(Locale.ROOT)
                val timestamp = s3_2.d(breadcrumb.c().time)
                // data stays null for an empty map or a serialization failure, and the breadcrumb
                // is still sent to the native scope in both cases.
                var data: String? = null
                try {
                    val map = breadcrumb.b()
                    if (!map.isEmpty()) {
                        data = options.serializer.e(map)
                    }
                } catch (e: Throwable) {
                    options.logger.log(SentryLevel.ERROR, e, "Breadcrumb data is not serializable.")
                }
                NativeScope.nativeAddBreadcrumb(level, breadcrumb.x, breadcrumb.A, breadcrumb.y, timestamp, data)
            }
            10 -> {
                val spanContext = v as U2_2
                NativeScope.nativeSetTrace(spanContext.u.a(), spanContext.v.a())
            }
            11 -> {
                val user = v as io.sentry.protocol.I_2?
                if (user == null) {
                    NativeScope.nativeRemoveUser()
                } else {
                    NativeScope.nativeSetUser(user.v, user.u, user.x, user.w)
                }
            }
            // false is the wantsReschedule argument, so the scheduler treats the job as done.
            12 -> (w as JobInfoSchedulerService).jobFinished(v as JobParameters, false)
            13 -> {
                val completion = v as u4.i_2<Any?>
                val messaging = w as FirebaseMessaging
                // The value from messaging.a() goes to completion.b, and an Exception it throws
                // goes to completion.a; a thrown Error is not caught.
                try {
                    completion.b(messaging.a())
                } catch (e: Exception) {
                    completion.a(e)
                }
            }
            14 -> {
                val completion = v as u4.i_2<Any?>
                val source = w as n5.l_2
                try {
                    completion.b(source.a())
                } catch (e: Exception) {
                    completion.a(e)
                }
            }
            15 -> {
                val service = w as EltetoVpnService
                val bindingRef = v as Ref.ObjectRef<*>
                // Continues only if the service still holds this exact binding object (===
                // compares identity) and is neither destroyed nor stopping; otherwise the binding
                // is closed.
                if (service.recoveryBinding === bindingRef.element as RecoveryServiceBinding &&
                    !service.destroyed && !service.isStopping()
                ) {
                    val binding = bindingRef.element as RecoveryServiceBinding
                    RecoveryServiceBinding.checkState()
                    // recoveryStarted is set before any bind attempt, so a later run with the same
                    // binding skips this block.
                    if (!binding.closed && !binding.recoveryStarted) {
                        binding.recoveryStarted = true
                        // Binding is tried only when connectedAt is positive and connectionState
                        // is 1 or 2; e.g. connectedAt 0 or state 3 goes straight to
                        // onRecoveryUnavailable.
                        if (binding.connectedAt > 0L && listOf(1, 2).contains(binding.connectionState)) {
                            var bound = false
                            try {
                                // The component uses the app's own package name, and
                                // BIND_AUTO_CREATE creates the service if needed; a
                                // RuntimeException here leaves bound false.
                                bound = binding.context.bindService(
                                    Intent().setComponent(
                                        ComponentName(
                                            binding.context.packageName,
                                            "com.elteto.app.ConnectionRecoveryService",
                                        ),
                                    ),
                                    binding.connection,
                                    Context.BIND_AUTO_CREATE,
                                )
                            } catch (e: RuntimeException) {
                                // A failed bind is handled as not bound.
                            }
                            binding.bound = bound
                            // After a failed bind the connection is still unbound, any
                            // RuntimeException is ignored, and then the unavailable path runs.
                            if (!bound) {
                                try {
                                    binding.context.unbindService(binding.connection)
                                } catch (e: RuntimeException) {
                                }
                                binding.onRecoveryUnavailable()
                            }
                            // closed and cancelled are read again after the bind attempt; only a
                            // bound, open, uncancelled binding schedules bindTimeout 10,000 ms (10
                            // s) later.
                            if (binding.bound && !binding.closed && !binding.cancelled) {
                                binding.handler.postDelayed(binding.bindTimeout, 10000L)
                            }
                        } else {
                            binding.onRecoveryUnavailable()
                        }
                    }
                } else {
                    (bindingRef.element as RecoveryServiceBinding).close()
                }
            }
            16 -> {
                val control = w as t.i_2
                val token = control.o()
                F.i_2.e(true, k4.d0_2.a(l3.f_2(control, token)), v as F1.i_2<Any?>, app.update.Z_2.a())
            }
            17 -> {
                val state = (w as t.i_2).x
                val callbacks = state.b as HashSet<Any?>
                val callback = v as C.k
                // The callback is removed from both the HashSet in b and the ArrayMap in c.
                callbacks.remove(callback)
                (state.c as ArrayMap<Any?, Any?>).remove(callback)
            }
            18 -> {
                val tracker = w as t.g
                // Matches are gathered first and removed after the loop, because removing from a
                // HashSet while iterating it throws ConcurrentModificationException; e.g. with {A,
                // B} where only A matches, B remains.
                val matched = HashSet<t.h_2>()
                val callbacks = tracker.b as HashSet<t.h_2>
                for (callback in callbacks) {
                    if (callback.a(v as TotalCaptureResult)) {
                        matched.add(callback)
                    }
                }
                if (!matched.isEmpty()) {
                    callbacks.removeAll(matched)
                }
            }
            19 -> {
                (w as Surface).release()
                (v as SurfaceTexture).release()
            }
            20 -> {
                val camera = w as t.t_2
                val sessionConfig = camera.Q
                val completer = v as F1.i_2<Boolean>
                // With no session config the completer gets false; otherwise it gets camera.u.p's
                // result for the id computed from the config.
                if (sessionConfig == null) {
                    completer.a(false)
                } else {
                    val useCaseId = t.t_2.w(sessionConfig)
                    completer.a(camera.u.p(useCaseId))
                }
            }
            21 -> {
                val camera = w as t.t_2
                val useCaseId = v as String
                camera.t("Use case $useCaseId INACTIVE", null)
                val attached = camera.u.w as LinkedHashMap<String, Any?>
                // With f=true and e=false, f is cleared and the entry removed; with e=true the
                // entry stays with f=false. K() runs whether or not the id was present.
                if (attached.containsKey(useCaseId)) {
                    val info = attached[useCaseId] as C.F0_2
                    info.f = false
                    if (!info.e) {
                        attached.remove(useCaseId)
                    }
                }
                camera.K()
            }
            22 -> {
                val target = v as C.y0_2
                (w as C.w0_2).a(target)
            }
            else -> {
                // Both branches build a handler on the main Looper: through w2.g.a from API 28,
                // and a plain Handler below that.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    w2.g.a(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // Math.max(1000, 1) is 1000, so jitter is 0 to 999 and the delay is 5000 to 5999
                // ms; e.g. jitter 250 gives 5250 ms.
                val jitter = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(w2.e_2(v as Context, 0), (jitter + 5000).toLong())
            }
        }
    }
}
