/*
 * Gates every analytics event and crash report on the user's stored choice, the storefront country
 * and the cached remote flags. initialize must run first; until then every public entry point
 * returns early. The state shared across the object is the store, the bound providers and the
 * analytics sink. refresh recomputes the consent state and starts or stops both reporters whenever
 * consent, flags or context change. track either sends an event straight to the sink or queues it
 * in the store, and the first refresh that creates the sink sends the queue.
 */
package com.elteto.app

import android.app.Application
import android.util.Log
import com.elteto.core.common.AppTelemetry
import com.elteto.core.model.AppConfig
import com.elteto.core.model.StoredSessionType
import com.elteto.core.network.ClientAnalyticsInstallId
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * The app's telemetry: dictionary analytics through [PostHogAnalyticsSink] and crash reports
 * through [SentryCrashReporter], both relayed on the API origin, under the user's consent and the
 * remote flags. Events tracked before the container binds the context wait in [TelemetryStore].
 */
object EltetoTelemetry {
    private const val TAG = "EltetoTelemetry"

    private lateinit var application: Application
    /**
     * Whether this is set is what initialized reads.
     */
    internal lateinit var store: TelemetryStore
        private set
    private lateinit var installId: String

    /**
     * Stays null until bindContext. While it is null, refresh has no API base URL, so neither
     * reporter starts.
     */
    @Volatile
    private var providers: TelemetryContextProviders? = null

    /**
     * While null, tracked events are queued in the store instead of being captured.
     */
    @Volatile
    private var analyticsSink: PostHogAnalyticsSink? = null

    @Volatile
    var lastSessionType: StoredSessionType? = null

    /**
     * Everything reads false until initialize's refresh loads the stored choices.
     */
    private val mutableConsentState = MutableStateFlow(TelemetryConsentState(false, false, false))
    val consentState: StateFlow<TelemetryConsentState> = mutableConsentState.asStateFlow()

    private val initialized: Boolean
        get() = this::store.isInitialized

    /**
     * Each getter reads the store or the providers on every access, so the crash reporter always
     * sees current values. The provider-backed values are null before bindContext.
     */
    private val crashState = object : CrashReportingState {
        override val consentVersion: Int get() = store.consentVersionSeen
        override val errorSampleRate: Double get() = TelemetryPolicy.errorSampleRate(store.getCachedReporting())
        override val channel: String get() = DistributionChannel.value
        override val apiIndex: Int? get() = providers?.apiIndex?.invoke()
        override val crashReportingAllowed: Boolean get() = crashReportsAllowed()
        override val connectionState: String? get() = providers?.connectionState?.invoke()
        override fun tryConsumeFingerprint(fingerprint: String): Boolean = store.tryConsumeFingerprint(fingerprint)
        override fun tryConsumeDailyCrash(): Boolean = store.tryConsumeDaily("crash", TelemetryPolicy.CRASH_DAILY_LIMIT)
    }

    /** Main process only: the install id, the stored consent, and app_install once per install id. */
    fun initialize(application: Application) {
        // A second call does nothing, so the store and the install id are created only once.
        if (initialized) return
        this.application = application
        store = TelemetryStore(application)
        val (id, newInstall) = store.installId(System.currentTimeMillis())
        installId = id
        ClientAnalyticsInstallId.current = id
        // A lambda, so every later refresh of consentState is seen by the network layer without
        // re-registering.
        ClientAnalyticsInstallId.analyticsConsent = { consentState.value.analyticsEnabled }
        // The core modules' events (register, login, feature use) are tracked here too.
        AppTelemetry.install(::track)
        // Runs before app_install is tracked. Because no context is bound yet, that event is
        // queued rather than sent.
        refresh()
        if (newInstall) track("app_install", mapOf("src" to DistributionChannel.value))
    }

    /** Binds the container's context; queued events are sent once analytics can start. */
    fun bindContext(providers: TelemetryContextProviders) {
        this.providers = providers
        refresh()
    }

    fun applyRemoteConfig(config: AppConfig) {
        if (!initialized) return
        store.saveRemote(config.usageAnalyticsEnabled, config.crashReportsEnabled, config.clientReporting)
        refresh()
    }

    fun setAnalyticsEnabledByUser(enabled: Boolean) {
        if (!initialized) return
        store.userAnalyticsChoice = enabled
        store.consentVersionSeen = TelemetryPolicy.CONSENT_VERSION
        // Turning analytics off also drops the events still waiting for a sink.
        if (!enabled) store.clearPending()
        refresh()
    }

    fun setCrashReportsEnabledByUser(enabled: Boolean) {
        if (!initialized) return
        store.userCrashChoice = enabled
        store.consentVersionSeen = TelemetryPolicy.CONSENT_VERSION
        refresh()
    }

    fun track(event: String, properties: Map<String, Any?>) {
        // Events outside the dictionary are dropped, and so is everything while analytics may not
        // run.
        if (!initialized || !TelemetryPolicy.isDictionaryEvent(event) || !analyticsMayRun()) return
        // The draw lies in [0, 1), so a rate of 1.0 always passes and 0.0 never does. With a rate
        // of 0.25, about one event in four survives.
        if (Random.nextDouble() >= TelemetryPolicy.sampleRate(event, store.getCachedReporting())) return
        // Only app_open and connect_failed have daily caps; every other event passes this step.
        val allowed = when (event) {
            "app_open" -> store.tryConsumeDaily(event, TelemetryPolicy.APP_OPEN_DAILY_LIMIT)
            "connect_failed" -> store.tryConsumeDaily(event, TelemetryPolicy.CONNECT_FAILED_DAILY_LIMIT)
            else -> true
        }
        if (!allowed) return
        val sanitized = TelemetryPolicy.sanitizeEventProperties(event, properties)
        // The sequence is taken even for queued events, so a flushed event keeps its original q
        // value.
        val sequence = store.nextSequence()
        val sink = analyticsSink
        if (sink == null) {
            // Booleans and numbers keep their JSON type in the queue; everything else is stored as
            // text.
            store.enqueuePending(PendingTelemetryEvent(event, sanitized.mapValues { (_, value) -> value.toJson() }, sequence))
        } else {
            sink.capture(event, sanitized + commonProperties(sequence))
        }
    }

    /** connect_success, and first_connect_success the first time on this install. */
    fun trackConnectSuccess(properties: Map<String, Any?>) {
        track("connect_success", properties)
        // Uses analyticsAllowed rather than analyticsMayRun, so before the flags are cached the
        // marker is not set and first_connect_success can still be reported later.
        if (initialized && analyticsAllowed() && !store.firstConnectReported) {
            store.firstConnectReported = true
            track("first_connect_success", properties)
        }
    }

    fun recordNonFatal(error: Throwable, attributes: Map<String, String>) {
        // The attributes only reach the local log; the reporter gets the error under
        // STATE_INVARIANT whatever the attributes say.
        Log.w(TAG, "non_fatal $attributes", error)
        SentryCrashReporter.captureNonFatal(NonFatalCategory.STATE_INVARIANT, error)
    }

    /**
     * The `:vpn` process deaths since the last check: each is tracked as tunnel_abnormal_exit and
     * sent as a crash event with the tunnel log's tail. The cursor is saved first, so a failure
     * while reporting cannot report the same exits again.
     */
    @Synchronized
    fun reportTunnelExits() {
        if (!initialized) return
        val (exits, checkedAt) =
            TunnelExitMonitor.collectNewExits(application, store.lastTunnelExitCheckedAtMillis, System.currentTimeMillis())
        store.lastTunnelExitCheckedAtMillis = checkedAt
        if (exits.isEmpty()) return
        // Read once and shared by all exits, and only when crash reporting is allowed.
        val tail = if (crashReportsAllowed()) TunnelExitMonitor.tunnelLogTail(application) else null
        exits.forEach { exit ->
            track("tunnel_abnormal_exit", mapOf("proc" to "vpn_proc", "reason" to exit.reason))
            SentryCrashReporter.captureTunnelExit(exit.reason, tail)
        }
    }

    /** A new principal must not inherit the previous one's analytics uid. */
    fun onSignedOut() {
        if (initialized) store.clearAnalyticsUid()
    }

    /**
     * A provider that throws gives a null country, the same as one not yet bound.
     */
    private fun country(): String? = runCatching { providers?.storefrontCountry?.invoke() }.getOrNull()

    /**
     * The first cached flag is used for analytics and must be explicitly true; missing flags deny.
     */
    private fun analyticsAllowed(): Boolean =
        store.getCachedFlags()?.first == true && effectiveUserConsent(store.userAnalyticsChoice, country())

    /** As analyticsAllowed, but before the first config caches the remote flags events wait pending. */
    private fun analyticsMayRun(): Boolean =
        store.getCachedFlags()?.first != false && effectiveUserConsent(store.userAnalyticsChoice, country())

    /**
     * Unlike analytics, crash reports have no waiting state, so missing flags simply deny.
     */
    private fun crashReportsAllowed(): Boolean =
        store.getCachedFlags()?.second == true && effectiveUserConsent(store.userCrashChoice, country())

    /** Brings the consent state, the analytics sink and the crash reporter in line with consent and flags. */
    @Synchronized
    private fun refresh() {
        // Read once, so all three consent fields are judged against the same country.
        val country = country()
        mutableConsentState.value = TelemetryConsentState(
            analyticsEnabled = effectiveUserConsent(store.userAnalyticsChoice, country),
            crashReportsEnabled = effectiveUserConsent(store.userCrashChoice, country),
            consentPromptRegion = TelemetryPolicy.requiresConsentPrompt(country),
        )
        // The URL is read each time the lambda is invoked, so a later change of API origin is seen
        // by the reporters. It is null until bindContext.
        val apiBaseUrl = providers?.let { bound -> { bound.currentApiBaseUrl().orEmpty() } }
        if (apiBaseUrl != null && analyticsAllowed()) {
            // The sink is created once; later refreshes keep an existing one.
            if (analyticsSink == null) {
                analyticsSink = runCatching { PostHogAnalyticsSink(application, installId, apiBaseUrl) }
                    .onFailure { Log.w(TAG, "analytics init failed: ${it.javaClass.simpleName}") }
                    .getOrNull()
                // Queued events are sent in queue order with their own sequence numbers, then
                // cleared. If construction failed, the queue stays for the next refresh.
                analyticsSink?.let { sink ->
                    store.pendingEvents().forEach { pending ->
                        sink.capture(pending.event, pending.properties.mapValues { (_, value) -> value.fromJson() } + commonProperties(pending.sequence))
                    }
                    store.clearPending()
                }
            }
        } else {
            analyticsSink?.shutdownAndClear()
            analyticsSink = null
            // The queue survives only while analytics may still run, for example before the flags
            // are cached or before context binding.
            if (!analyticsMayRun()) store.clearPending()
        }
        if (apiBaseUrl != null && crashReportsAllowed()) {
            // Called on every refresh while allowed; a failure is logged and leaves analytics
            // unaffected.
            runCatching { SentryCrashReporter.start(application, crashState, store.sentryInstallId(), apiBaseUrl) }
                .onFailure { Log.w(TAG, "crash reporting init failed: ${it.javaClass.simpleName}") }
        } else {
            SentryCrashReporter.shutdownAndClear()
        }
    }

    private fun commonProperties(sequence: Long): Map<String, Any?> {
        val bound = providers
        val identity = ClientIdentityConfig.identity
        // Null values are dropped. member defaults to free and via_vpn to false when no provider
        // answers.
        return mapOf(
            "product" to identity.product,
            "platform" to identity.platform,
            "channel" to identity.channel,
            "app_ver" to "2.2.11",
            "build" to "20211",
            "env" to TelemetryPolicy.environment("release"),
            "region_tier" to bound?.regionTier?.invoke(),
            "uid_h" to store.getCachedReporting()?.analyticsUid,
            "member" to (bound?.member?.invoke() ?: "free"),
            "api_idx" to bound?.apiIndex?.invoke(),
            "via_vpn" to (bound?.viaVpn?.invoke() ?: false),
            "q" to sequence,
            "consent_v" to store.consentVersionSeen,
        ).filterValues { it != null }
    }

    /**
     * Reverses toJson: text stays text, and other values try boolean, then long, then double. For
     * example, 3 becomes a Long and 2.5 a Double.
     */
    private fun JsonElement.fromJson(): Any = (this as JsonPrimitive).let {
        if (it.isString) it.content else it.booleanOrNull ?: it.longOrNull ?: it.doubleOrNull ?: it.content
    }

    private fun Any.toJson(): JsonPrimitive = when (this) {
        is Boolean -> JsonPrimitive(this)
        is Number -> JsonPrimitive(this)
        else -> JsonPrimitive(toString())
    }
}
