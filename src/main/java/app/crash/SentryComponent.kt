/*
 * Decides whether an event is sent, and what it carries, for a class that implements many callback
 * interfaces and uses its constructor value kind to choose what several other methods return. In
 * d, an event is dropped when crash reporting is off, and hangs or events without a throwable must
 * pass a category check and sampling. Text and keys are then redacted through LogRedactor, several
 * fields are cleared, only two log attachments are kept and tags are added. Finally a fingerprint
 * already seen today is suppressed before a rate check. Methods c, m and g branch on kind to
 * return package data, registrar results or new objects.
 */
package app.crash

import app.main.AutoSelectPlan
import app.network.dto.MetricsSink
import app.network.dto.RecentApiRequest
import app.session2.DistributionChannel
import app.session2.EventKind
import app.session2.LogRedactor
import app.session2.TelemetryManager

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager

import androidx.core.app.FrameMetricsAggregator

import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.revenuecat.purchases.PurchasesOrchestrator

import io.sentry.C1
import io.sentry.H_2
import io.sentry.K1_2
import io.sentry.R2_2
import io.sentry.SentryOptions
import io.sentry.Z1_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.n0
import io.sentry.b0_2
import io.sentry.s2_2
import io.sentry.transport.ICurrentDateProvider
import io.sentry.u2_2
import io.sentry.y0_2
import io.sentry.y1_2

import java.time.LocalDate
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import kotlin.random.Random

import t.P_2

class SentryComponent(val kind: Int) : H4.e_2, a3.r_2, b3.g,
    s2_2, u2_2, y0_2, io.sentry.util.e_2, y1_2, ICurrentDateProvider,
    K1_2, C1
{

    override fun a(event: R2_2) {}


    override fun b(e: Exception) {}

    // Returning null drops the event; otherwise the same event object is returned after being
    // changed in place.
    override fun d(event: Z1_2, hint: H_2): Z1_2? {

        val s: TelemetryManager = AutoSelectPlan.state
        if (!s.isCrashReportingEnabled()) return null
        // ANR and app-exit events are reported as app hangs
        val exceptions = event.c() ?: emptyList()
        // A type is read from z.u and counts when it is ANR or AppExitInfo in any letter case; a
        // missing type becomes an empty string and never matches.
        val isAnrLike = exceptions.any { ex ->
            val type = ex.z?.u ?: ""
            type.equals("ANR", ignoreCase = true) ||
                    type.equals("AppExitInfo", ignoreCase = true)
        }

        // Hangs and events without a throwable need a known category and pass sampling
        if (isAnrLike || event.e() == null) {
            // A hang always gets app_hang; otherwise the category comes from the map in y, and a
            // missing value drops the event through the elvis return.
            val category = if (isAnrLike) "app_hang" else (event.y?.get("category") as String?) ?: return null
            if (!EventKind.entries.any { it.key == category }) return null
            event.b("category", category)
            // With no user profile the rate is 0.25, so a draw of 0.3 drops the event and a draw
            // of 0.2 keeps it.
            if (Random.nextDouble() >= (TelemetryManager.userProfile?.sampleRate ?: 0.25)) return null
        }

        event.K?.let { req ->
            req.v = req.v?.let { LogRedactor.redact(it, null) }
            req.u = req.u?.let { LogRedactor.redact(it, null) }
            req.w = req.w?.map { LogRedactor.redact(it, null) }?.toMutableList()
        }

        event.c()?.forEach { it.v = it.v?.let { LogRedactor.redact(it, null) } }
        event.G?.forEach { breadcrumb ->
            breadcrumb.x = breadcrumb.x?.let { LogRedactor.redact(it, null) }
            val bm = breadcrumb.b()
            // Keys are copied to a list first, so entries can be removed during the loop without a
            // ConcurrentModificationException.
            bm.keys.toList().forEach { key ->
                if (LogRedactor.isSensitiveKey(key)) { bm.remove(key) }
                else if (bm[key] is String) { bm[key] = LogRedactor.redact(bm[key] as String, key) }
            }
        }

        event.I?.keys?.toList()?.forEach { key ->
            if (LogRedactor.isSensitiveKey(key)) { event.I?.remove(key) }
            else if (event.I?.get(key) is String) {
                val redacted = LogRedactor.redact(event.I!![key] as String, key)
                if (event.I == null) event.I = HashMap()
                if (redacted == null) event.I?.remove(key) else event.I!![key] = redacted
            }
        }

        event.v.f()?.u = null
        event.x = null
        event.E = null
        event.C?.x = null

        // Only the log tail attachments are kept
        val filtered = hint.b.filter { it.d == "app_tail.log" || it.d == "tunnel_tail.log" }
        // Clearing and refilling keeps the same list object inside hint instead of replacing it.
        hint.b.clear()
        hint.b.addAll(filtered)

        event.b("product", "elteto")
        event.b("platform", "android")
        event.b("channel", DistributionChannel.current.label)
        event.b("proc", "app")
        (TelemetryManager.remoteConfig?.apiIndexProvider as (() -> Int?)?)?.invoke()?.let { event.b("api_idx", it.toString()) }
        // The tag falls back to disconnected when remoteConfig is absent or the provider returns
        // null.
        event.b("conn_state", TelemetryManager.remoteConfig?.let { (it.connStateProvider as () -> String?).invoke() } ?: "disconnected")
        val s1 = TelemetryManager.store
        // A consent version that was never stored is tagged as 0.
        event.b("consent_v", (s1.prefs as SharedPreferences).getInt("consent_version_seen", 0).toString())
        val reqs = MetricsSink.recentRequests()
        reqs.lastOrNull()?.let { event.b("last_rid", it.rid) }
        if (reqs.isNotEmpty()) {
            event.v.l("recent_requests", mapOf("requests" to reqs.map { x: RecentApiRequest ->
                mapOf("rid" to x.rid, "route" to x.route, "status" to x.status, "t" to x.timestamp)
            }))
        }

        val st = event.c()?.lastOrNull()
        val fr = st?.y?.u?.lastOrNull()
        val exh = st?.u ?: event.K?.v ?: "event"
        // For an exception value X and frame fields a, b and 12 the key is X|a|b|12; missing frame
        // parts become empty strings, giving X|||.
        val s2 = listOf(
            exh, fr?.z ?: "", fr?.y ?: "", fr?.A?.toString() ?: ""
        ).joinToString("|")
        // Each crash fingerprint is reported at most once per day
        synchronized(s1) {
            val day = LocalDate.now()
            val prefs = s1.prefs as SharedPreferences
            // The stored set is reused only when its stored day is today, so after midnight the
            // check starts again from an empty set.
            val prev = if (prefs.getString("crash_fingerprint_day", null) == day.toString()) prefs.getStringSet(
                "crash_fingerprints",
                emptySet()
            ) ?: emptySet() else emptySet()
            // A repeated fingerprint is dropped here, the lock is released on return, and nothing
            // is written.
            if (s2 in prev) return null
            prefs.edit().putString("crash_fingerprint_day", day.toString())
                .putStringSet("crash_fingerprints", prev + s2).apply()
        }
        // The fingerprint is already stored even when tryAcquire refuses, so a refused crash is
        // also suppressed for the rest of that day.
        return if (TelemetryManager.store.tryAcquire("crash", 10)) event else null
    }

    override fun f(b0: b0_2) {
        b0.s(
            io.sentry.android.core.internal.gestures.d_2(
                5,
                b0
            )
        )
    }

    override fun j(options: SentryAndroidOptions) {
        n0.b
    }

    override fun c(context: Context): Any? {

        // Any Throwable, including a missing package, yields null. Kind 20 uses the label resource
        // when it is set, otherwise the non-localized label, otherwise the label from the package
        // manager.
        return try {
            when(kind) {
                18 -> context.packageManager.getPackageInfo(context.packageName, K4.d_2.d())
                19 -> context.packageManager.getPackageInfo(context.packageName, 0)
                20 -> {context.applicationInfo.run {
                    if (labelRes == 0) nonLocalizedLabel?.toString()
                        ?: context.packageManager.getApplicationLabel(this).toString()
                    else context.getString(labelRes)
                }
                }
                21 -> {context.packageManager.getApplicationInfo(context.packageName,
                    K4.d_2.c())}
                else -> {context.packageManager.getApplicationInfo(context.packageName,
                    PackageManager.GET_META_DATA)}
            }} catch (e: Throwable) {
            null
        }
    }

    override fun m(p: P_2): Any? {
      // Kind 0 goes to TransportRegistrar; every other value goes to
      // FirebaseInstallationsRegistrar.
      return when(kind) {
        0 -> TransportRegistrar.a(p)
          else -> FirebaseInstallationsRegistrar.a(p)
      }
    }

    override fun onPurchasesUpdated(h: a3.h_2, list: List<*>) {
        // The receiver is always null, so this call throws NullPointerException
        (null as PurchasesOrchestrator.Companion?)!!.a(h, list)
    }


    override fun g(): Any? {
        // Kinds 10 and 11 both return SentryOptions.empty(); kinds 13, 14 and 16 construct a new
        // object on each call.
        return when(kind) {
            16 -> FrameMetricsAggregator()
            10 -> SentryOptions.empty()
            11 -> SentryOptions.empty()
            14 -> {
                io.sentry.J_2()
            }
            13 -> {
                io.sentry.N1_2()
            }
          else -> {
              val map = ConcurrentHashMap<io.sentry.clientreport.c_2, AtomicLong>()
              // One zero counter is made for each pair of d_2 and m_2 values, so 3 reasons and 4
              // categories give 12 entries. The map is wrapped read-only, yet each AtomicLong can
              // still be incremented.
              for (d in io.sentry.clientreport.d_2.values()) for (m in io.sentry.m_2.values()) { map[io.sentry.clientreport.c_2(d.reason, m.category)] = AtomicLong(0)}
              Collections.unmodifiableMap(map) }
        }
    }

    override fun i(): Any? {
        // Returns null whatever the kind.
        return null
    }
}
