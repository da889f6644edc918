/*
 * Dispatches one untyped argument by the kind fixed at construction: kind 0 appends a text line to
 * the app diagnostic log, 1 applies a fetched AppConfig, 2 starts a reconnect probe, and any other
 * kind opens the paywall screen for an Activity. The argument is cast without checks, so each
 * caller must pass the type its kind expects. Applying a config writes through AppContainer
 * fields, marker files, TelemetryManager and the orchestrator in a fixed sequence.
 */
package app.session2

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import app.model.AppConfig
import app.model.ClientReportingConfig
import app.model.parseVersionParts
import app.model.resolveUpgradePolicy
import app.network.dto.RecentLog
import app.storage.DiagnosticLogs
import app.storage.EventLogger
import app.storage.LogEntry
import app.vpn.DefaultVpnController
import app.vpn.VpnStateManager
import java.io.File
import java.time.Instant
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

internal class ConfigCallback(private val owner: AppContainer, private val kind: Int) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST", "LongMethod")
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val line = p1 as String
                DiagnosticLogs.appendLogLine(owner.appContext, LogEntry.APP, line)
            }
            1 -> handleConfig(p1 as AppConfig)
            2 -> {
                val reason = p1 as String
                // Kind 2 does nothing unless the presence store is a DefaultVpnController.
                val connectivity = owner.presenceStore as? DefaultVpnController ?: return
                // The session counter is read before launching, so the probe carries the session
                // current at call time rather than when the coroutine runs.
                val sessionCounter = VpnStateManager.instance.getSessionCounter()
                connectivity.scope.launch {
                    val trigger = ProbeTrigger.VpnReconnect(timestamp = System.currentTimeMillis())
                    connectivity.probeRunner.probe(trigger, sessionCounter, reason)
                }
            }
            else -> owner.recoveryCoordinator.openScreen(p1 as Activity, "paywall")
        }
    }

    @Suppress("LongMethod", "CyclomaticComplexMethod", "NestedBlockDepth")
    private fun handleConfig(config: AppConfig) {
        val versionSource = config.versionPolicySource
        Log.i(
            "EltetoAppConfig",
            "version_policy source=${versionSource ?: "unknown"} product=elteto platform=android channel=${owner.headerProvider.clientInfo.channel}"
        )
        // A value that fails to parse only produces a warning; the same raw values still go to
        // resolveUpgradePolicy below.
        val invalidField = parseVersionParts("2.2.12") == null ||
            (config.minSupportedAppVersion != null && parseVersionParts(config.minSupportedAppVersion) == null) ||
            (config.latestAppVersion != null && parseVersionParts(config.latestAppVersion) == null)
        if (invalidField) {
            Log.w("EltetoAppConfig", "version_policy invalid version field; using conservative decision")
        }
        owner.pendingAction.value = config
        // Elapsed realtime is monotonic, so the recorded sync time is not shifted by wall-clock
        // changes.
        owner.lastSyncMillis = SystemClock.elapsedRealtime()
        val decision = resolveUpgradePolicy(
            "2.2.12",
            config.latestAppVersion,
            config.minSupportedAppVersion,
            config.forceUpdate == true
        )
        // The rid field is the recent log value found for /client/config, or a dash when none is
        // found.
        CtrlGate.logger(
            "EltetoCtrlGate",
            "ctrl_config_applied force_update=${config.forceUpdate == true}" +
                " maintenance=${config.maintenanceMode == true}" +
                " decision=${decision.name.lowercase()}" +
                " source=${config.versionPolicySource ?: "unknown"}" +
                " rid=${RecentLog.findValueByKey("/client/config") ?: "-"}" +
                " utc=${Instant.now()}"
        )

        owner.pendingSession = config.monetization
        val loggerFactory = EventLogger.FILE_ORDER
        val appCtx = owner.appContext
        val eventLogger = loggerFactory.obtain(appCtx, LogEntry.APP)
        val raw = config.diagnosticsVerboseUntil
        // newMs is null both when no value is sent and when Instant.parse rejects it, and either
        // case ends the verbose window.
        val newMs = if (raw != null) {
            runCatching { Instant.parse(raw).toEpochMilli() }.getOrNull()
        } else {
            null
        }
        // Holding the logger lock keeps the marker file, verboseUntilMs and verboseSetAt
        // consistent for other holders of that lock; runCatching lets a file error pass while the
        // fields are still updated.
        synchronized(eventLogger.lock) {
            runCatching {
                if (!eventLogger.directory.exists()) {
                    eventLogger.directory.mkdirs()
                }
                val file = File(eventLogger.directory, "verbose-until")
                // A missing verbose-until file stands for no verbose window.
                if (newMs == null) file.delete() else file.writeText(newMs.toString())
            }
            eventLogger.verboseUntilMs = newMs
            eventLogger.verboseSetAt = eventLogger.clock()
        }

        val session = owner.getBillingState()
        val request = config.diagnosticsRequest
        val enabled = config.diagnosticsUploadEnabled
        if (request != null) {
            val seen = request.id in session.seenKeys
            // A request is acted on once per id, only with uploads enabled and no load in
            // progress; statuses other than pending and accepted are ignored.
            if (!seen && enabled && !(session.loadingFlag.value)) {
                when (request.status) {
                    "pending" ->
                        if (session.state.value == DialogStateIdle) {
                            session.state.value = RequestPrompt(request)
                        }
                    "accepted" ->
                        session.startLoad(TrafficSession.parseIsoMillis(request.expiresAt), request.id)
                }
            }
        }

        // Only an explicit false disables wake refresh; a missing key or any other value leaves it
        // enabled and writes 1.
        val wakeRefreshDisabled = config.extraFlags["wake_refresh_enabled"] == false
        val vpnContext = (owner.presenceStore as DefaultVpnController).appContext
        // File errors are swallowed so the rest of the config is still applied.
        runCatching {
            val file = File(vpnContext.filesDir, "vpn-wake-refresh-enabled")
            val value = if (!wakeRefreshDisabled) "1" else "0"
            // Only rewrite the marker file when its content changes
            if (!file.exists() || file.readText(Charsets.UTF_8).trim() != value) {
                file.writeText(value)
            }
        }

        // Telemetry settings are applied only after TelemetryManager is initialized; otherwise
        // this block is skipped.
        if (TelemetryManager.initialized) {
            TelemetryManager.started = true
            TelemetryManager.resumed = config.usageAnalyticsEnabled
            TelemetryManager.crashSdkReady = config.crashReportsEnabled
            val uid = TelemetryManager.userProfile?.analyticsUid
            // A config profile without analyticsUid keeps the previously held uid; a config with
            // no clientReporting clears the profile and that uid.
            TelemetryManager.userProfile = config.clientReporting?.let {
                if (it.analyticsUid == null && uid != null) it.copy(analyticsUid = uid) else it
            }
            val store = TelemetryManager.store
            val profile = TelemetryManager.userProfile
            val editor = store.prefs.edit()
                .putBoolean("flag_usage_analytics", TelemetryManager.resumed)
                .putBoolean("flag_crash_reports", TelemetryManager.crashSdkReady)
            // With no profile the stored client_reporting entry is removed, so an earlier profile
            // is not restored from prefs.
            if (profile == null) {
                editor.remove("client_reporting")
            } else {
                editor.putString(
                    "client_reporting",
                    store.json.encodeToString(ClientReportingConfig.serializer(), profile)
                )
            }
            editor.apply()
            TelemetryManager.syncServices()
            val pending = TelemetryManager.store.pendingEvents()
            if (pending.isNotEmpty()) {
                // Pending events are cleared before replay, so when analytics is off they are
                // dropped rather than kept.
                TelemetryManager.store.clearPending()
                if (TelemetryManager.resumed && TelemetryManager.isAnalyticsEnabled()) {
                    for (e in pending) TelemetryManager.captureEvent(
                        e.event,
                        // Unwrap JSON primitives to plain values, dropping anything else
                        e.properties.mapValues { (_, value) ->
                            val primitive = value as? JsonPrimitive
                            // For example, 3 becomes 3L, 1.5 becomes 1.5 and true stays a Boolean;
                            // JsonNull fails every conversion, yields null and is filtered out,
                            // which lets the non-null assertion below hold.
                            when {
                                primitive == null -> null
                                primitive.isString -> primitive.content
                                else -> primitive.booleanOrNull
                                    ?: primitive.longOrNull
                                    ?: primitive.content.toDoubleOrNull()
                            }
                        }.filterValues { it != null }
                            .mapValues { it.value!! },
                        e.timestamp
                    )
                }
            }
        }

        owner.shutdownFlag.set(true)
        owner.loggedOutFlag.set(config.connectionOwnershipEnabled)
        // The cached analytics value is cleared under its lock so no reader sees the value cached
        // before this config.
        synchronized(owner.analyticsState) { owner.analyticsState.cachedValue = null }

        synchronized(owner.sessionFlag) {
            // pending is set only when sessionFlag is enabled, growth acceptance is on and shared
            // node acceptance sessions are off; any other config clears it.
            owner.sessionFlag.pending = owner.sessionFlag.enabled &&
                config.growthAcceptanceEnabled &&
                !config.sharedNodeAcceptanceSessionEnabled
        }

        val yg = owner.orchestrator
        yg.ready = false
        if (!yg.ready) {
            // The session is closed before its reference is dropped, then the handoff and alias
            // fields are cleared and the UI flow returns to HandoffIdle.
            yg.session?.close()
            yg.session = null
            yg.handoffToken = null
            yg.aliasDetails = emptyList()
            yg.aliasNames = emptyList()
            yg.selectedAlias = null
            yg.state = null
            yg.uiStateFlow.value = HandoffIdle
        } else if (yg.uiStateFlow.value is HandoffIdle) {
            yg.uiStateFlow.value = HandoffReady
        }
    }
}
