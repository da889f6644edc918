/*
 * Gates, samples and rate-limits analytics events, then sends or queues them, and it switches the
 * analytics sink and the Sentry crash reporter on or off to match stored consent and the lifecycle
 * flags. track checks each event against the schema, consent and a random sample, keeps only the
 * allowed wire values and takes a persisted sequence number. Before started, the event goes to the
 * preference queue; after that it goes to captureEvent, which adds the base properties and sends
 * it through the sink. The consent setters write preferences, refresh the consent StateFlow and
 * call syncServices. The lateinit fields must be set before any call reads them, and track and the
 * setters do nothing until initialized is true.
 */
package app.session2

import android.util.Log
import androidx.core.content.edit
import app.analytics.EventAdapter
import app.config.TelemetrySources
import app.main.CrashReporter
import app.model.ClientReportingConfig
import app.model.ConnectionType
import app.model.DisconnectReason
import com.elteto.app.EltetoApplication
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.User
import java.io.File
import java.util.Locale
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonPrimitive

object TelemetryManager {

    lateinit var application: EltetoApplication
    lateinit var store: PreferenceStore
    /**
     * Passed to the AnalyticsSink constructor when syncServices creates the sink.
     */
    lateinit var installId: String

    @Volatile
    var sources: TelemetrySources? = null

    @Volatile
    var fallbackApiBaseUrl: String = ""

    /**
     * Until this is true, track queues events instead of sending them. After it is true, track
     * sends events only while resumed is also true.
     */
    @Volatile
    var started = false

    @Volatile
    var resumed = false

    @Volatile
    var crashSdkReady = false

    /**
     * Supplies per-event sample rates for track and the uid hash for the base properties.
     */
    @Volatile
    var reportingConfig: ClientReportingConfig? = null

    /**
     * Created and cleared only by syncServices. While it is null, captureEvent returns NO_SINK.
     */
    var analyticsSink: AnalyticsSink? = null

    @Volatile
    var initialized = false

    /**
     * The published consent stays all false until updateConsentState runs for the first time.
     */
    private val consentState = MutableStateFlow(TelemetryConsentState(false, false, false))
    private val consentFlow: StateFlow<TelemetryConsentState> = consentState.asStateFlow()

    /**
     * Base URL reported by the configured sources, falling back to the last known one
     * when the source is missing, throws or yields a blank value.
     */
    private fun currentApiBaseUrl(): String {
        // A source that throws is handled like a missing one, so the fallback is returned.
        val url = runCatching { sources?.run { apiBaseUrl() } }.getOrNull()
        return url?.takeIf { it.isNotBlank() } ?: fallbackApiBaseUrl
    }

    // Properties attached to every captured event.
    private fun baseProperties(sequence: Long): Map<String, Any> {
        val sources = sources
        val identity = DistributionChannel.identity
        return buildMap {
            put("product", identity.product)
            put("platform", identity.platform)
            put("channel", identity.channel)
            put("app_ver", "2.2.12")
            put("build", "20212")
            put("env", "production")
            // Each read from a source is wrapped, so a failing source only leaves out its key or
            // uses the default value.
            val regionTier = runCatching { sources?.regionTier?.invoke() }.getOrNull()
            if (regionTier != null) put("region_tier", regionTier)
            reportingConfig?.uidHash?.let { put("uid_h", it) }
            val member = runCatching { sources?.run { membership() } }.getOrNull()
            // A missing membership is reported as "free", and a missing VPN flag is reported as
            // false.
            put("member", member ?: "free")
            val apiIndex = runCatching { sources?.apiIndex?.invoke() }.getOrNull()
            if (apiIndex != null) put("api_idx", apiIndex)
            val viaVpn = runCatching { sources?.run { viaVpn() } }.getOrNull()
            put("via_vpn", viaVpn ?: false)
            put("q", sequence)
            // This stays 0 until a consent setter writes 1.
            put("consent_v", store.prefs.getInt("consent_version_seen", 0))
        }
    }

    // ---- Consent getters (an explicit user choice wins; without one, the region decides). ----

    fun isAnalyticsEnabled(): Boolean =
        store.prefs.contains("user_analytics_enabled").let { hasChoice ->
            val stored = if (hasChoice) store.prefs.getBoolean("user_analytics_enabled", false) else null
            val region = currentRegion()
            // A stored choice always wins. With no choice stored, analytics is on unless the
            // region counts as an EU pre-answer region. For example, with no choice and such a
            // region, the result is false.
            stored ?: !EventSchema.isEuPreAnswerRegion(region)
        }

    /**
     * Unlike analytics, this also requires initialized, started and crashSdkReady to be true
     * before the stored choice or the region is checked.
     */
    fun isCrashReportingEnabled(): Boolean =
        initialized && started && crashSdkReady && run {
            val hasChoice = store.prefs.contains("user_crash_enabled")
            val stored = if (hasChoice) store.prefs.getBoolean("user_crash_enabled", false) else null
            val region = currentRegion()
            stored ?: !EventSchema.isEuPreAnswerRegion(region)
        }

    private fun currentRegion(): String? =
        runCatching { sources?.region?.invoke() }.getOrNull()

    fun updateConsentState() {
        val analytics = isAnalyticsEnabled()
        val prefs = store.prefs
        val stored = if (prefs.contains("user_crash_enabled")) prefs.getBoolean("user_crash_enabled", false) else null
        val region = currentRegion()
        // The crash value computed here skips the initialized, started and crashSdkReady gates.
        // The published flag can therefore be true while isCrashReportingEnabled returns false.
        val crash = stored ?: !EventSchema.isEuPreAnswerRegion(region)
        val euRegion = EventSchema.isEuPreAnswerRegion(currentRegion())
        consentState.value = TelemetryConsentState(analytics, crash, euRegion)
    }

    /**
     * Captures a single named event now, bypassing the queue.
     */
    fun captureEvent(
        name: String,
        properties: Map<String, Any?>,
        sequence: Long,
    ): SinkResult {
        val sink = analyticsSink ?: return SinkResult.NO_SINK
        // Any exception while merging or sending gives NO_SINK. An opted-out SDK gives
        // SDK_OPT_OUT.
        val captured = runCatching {
            // The base properties are on the right side of the plus, so they replace any caller
            // property with the same key.
            val merged = properties + baseProperties(sequence)
            if (sink.sdk.isOptedOut()) {
                false
            } else {
                EventAdapter.send(sink.sdk, name, sink.sourceTag, merged)
                true
            }
        }.getOrNull() ?: return SinkResult.NO_SINK
        return if (captured) SinkResult.CAPTURED else SinkResult.SDK_OPT_OUT
    }

    fun track(name: String, properties: Map<String, Any?>) {
        if (!initialized) return
        // Names in ALWAYS_EVENTS, and names without a schema, are rejected here.
        if (name in EventSchema.ALWAYS_EVENTS) return
        if (name !in EventSchema.SCHEMAS) return
        if (!isAnalyticsEnabled()) return
        // Before start, this check lets events through so they can be queued.
        if (started && !resumed) return
        val roll = Random.nextDouble()
        val config = reportingConfig
        // Rate lookup order: unsampled events use 1.0, then the config rate, then the default
        // rate, then 1.0. The roll is in [0, 1), so a rate of 0.25 keeps about a quarter of
        // events, and a rate of 1.0 keeps all of them.
        val rate = if (name in EventSchema.UNSAMPLED_EVENTS) {
            1.0
        } else {
            config?.sampleRates?.get(name) ?: EventSchema.DEFAULT_SAMPLE_RATES[name] ?: 1.0
        }
        if (roll >= rate) return
        // Persisted per-event limits, so background wake-ups cannot exceed them.
        val allowed = when (name) {
            "app_open" -> store.allowEvent("app_open", 3)
            "connect_failed" -> store.allowEvent("connect_failed", 10)
            else -> true
        }
        // Only app_open and connect_failed are limited, with the counts 3 and 10 passed to
        // store.allowEvent.
        if (!allowed) return
        val schema = EventSchema.SCHEMAS[name]
        val kept: Map<String, Any> = if (schema == null) {
            emptyMap()
        } else {
            // Keys that are not in the schema are dropped, and so is any value that mapValueToWire
            // maps to null.
            properties.filterKeys { it in schema }
                .mapNotNull { (key, value) -> mapValueToWire(key, value)?.let { key to it } }
                .toMap()
        }
        // The counter is incremented under the store lock, so concurrent calls get distinct
        // numbers. The number is used up even if the sink later turns out to be missing.
        val sequence = synchronized(store) {
            val next = store.prefs.getLong("event_sequence", 0L) + 1
            store.prefs.edit().putLong("event_sequence", next).apply()
            next
        }

        // Queued values become JSON primitives. Anything that is not a Boolean or a Number is
        // stored as its string form.
        if (!started) {
            // Not started yet: persist the event so it can be replayed later.
            val event = PendingTelemetryEvent(
                name,
                kept.mapValues { (_, value) ->
                    when (value) {
                        is Boolean -> JsonPrimitive(value)
                        is Number -> JsonPrimitive(value)
                        else -> JsonPrimitive(value.toString())
                    }
                },
                sequence,
            )
            synchronized(store) {
                // Only the newest 50 are kept. With 50 already queued, adding one drops the
                // oldest.
                val queued = (store.pendingEvents() + event).takeLast(50)
                store.prefs.edit()
                    .putString(
                        "pending_events",
                        store.json.encodeToString(ListSerializer(PendingTelemetryEvent.serializer()), queued),
                    )
                    .apply()
            }
            return
        }

        captureEvent(name, kept, sequence)
    }

    // Drops unsupported or oversized values, then normalizes the keys that carry enum-like values.
    private fun mapValueToWire(key: String, value: Any?): Any? {
        // The abs check fails for NaN and for infinities, so those values are dropped. Strings
        // longer than 200 characters are also dropped, and enums become lowercase names.
        val sanitized = when (value) {
            null -> null
            is Boolean, is Int, is Long -> value
            is Double -> value.takeIf { abs(it) <= Double.MAX_VALUE }
            is Float -> value.toDouble().takeIf { abs(it) <= Double.MAX_VALUE }
            is String -> value.takeIf { it.length <= 200 }
            is Enum<*> -> value.name.lowercase(Locale.ROOT)
            else -> null
        } ?: return null
        // Unknown disconnect reasons and connection types are reported as OTHER and UNKNOWN. A
        // conn_id that does not match UUID_PATTERN becomes null, so track drops the key.
        return when (key) {
            "disconnect_reason" ->
                (DisconnectReason.fromRawValue(sanitized.toString()) ?: DisconnectReason.OTHER).rawValue
            "network_type", "to", "from" ->
                (ConnectionType.fromRawValue(sanitized.toString()) ?: ConnectionType.UNKNOWN).rawValue
            "conn_id" -> sanitized.takeIf { it is String && EventSchema.UUID_PATTERN.matches(it) }
            else -> sanitized
        }
    }

    // ---- Consent interface for the Profile screen ----

    fun getConsent(): StateFlow<TelemetryConsentState> = consentFlow

    fun setAnalyticsConsent(on: Boolean) {
        if (!initialized) return
        // The choice is stored together with consent_version_seen 1, which the base properties
        // report as consent_v.
        store.prefs.edit { putBoolean("user_analytics_enabled", on) }
        store.prefs.edit().putInt("consent_version_seen", 1).apply()
        if (!on) {
            // Opting out drops the queued events without sending them.
            store.clearPendingEvents()
        }
        // The published state is refreshed before syncServices, so observers see the new choice
        // even if service setup fails.
        updateConsentState()
        syncServices()
    }

    fun setCrashConsent(on: Boolean) {
        if (!initialized) return
        // Unlike the analytics setter, turning crash consent off leaves the pending queue alone.
        store.prefs.edit { putBoolean("user_crash_enabled", on) }
        store.prefs.edit().putInt("consent_version_seen", 1).apply()
        updateConsentState()
        syncServices()
    }

    // ---- Internals ----

    /**
     * Brings the analytics sink and the crash reporter in line with the current state and consent.
     */
    @Synchronized
    fun syncServices() {
        // The sink exists only while started, resumed and analytics consent are all true. If
        // creation fails, the failure is logged and the sink stays null, so the next call tries
        // again.
        val wantAnalytics = started && resumed && isAnalyticsEnabled()
        if (wantAnalytics && analyticsSink == null) {
            val result = runCatching {
                AnalyticsSink(application, installId, ::currentApiBaseUrl)
            }
            result.exceptionOrNull()?.let {
                Log.w("AppTelemetry", "analytics init failed: " + it.javaClass.simpleName)
            }
            analyticsSink = result.getOrNull()
        } else if (!wantAnalytics) {
            analyticsSink?.let {
                it.shutdown()
                analyticsSink = null
            }
        }
        // After start, the queue is cleared whenever the app is not resumed or analytics is off.
        if (started && (!resumed || !isAnalyticsEnabled())) {
            store.clearPendingEvents()
        }
        if (isCrashReportingEnabled()) {
            val result = runCatching {
                val app = application
                val userId = store.crashUserId()
                val apiBaseUrl: () -> String = ::currentApiBaseUrl
                // CrashReporter.initialized is set only after init and setUser succeed. If either
                // one throws, the flag stays false and a later call retries.
                if (!CrashReporter.initialized) {
                    CrashReporter.owner = this
                    SentryAndroid.init(app) { options -> CrashReporter.configure(options, apiBaseUrl) }
                    val user = User()
                    user.id = userId
                    Sentry.setUser(user)
                    CrashReporter.initialized = true
                }
            }
            result.exceptionOrNull()?.let {
                Log.w("AppTelemetry", "crash reporting init failed: " + it.javaClass.simpleName)
            }
        } else if (CrashReporter.initialized) {
            Sentry.close()
            CrashReporter.initialized = false
            CrashReporter.cacheDirPath?.let { File(it).deleteRecursively() }
        }
    }
}
