package com.elteto.core.common

/**
 * Telemetry seam for network error codes N1/N2. Exposes a plain sink and a
 * thin set of helpers that feed it. Every emitted value is projected onto a
 * fixed set of tokens.
 */
object NetworkErrorDiagnostics {

    /** Event names. */
    const val EVENT_SHOWN = "network_error_shown"
    const val EVENT_SUPPRESSED = "network_error_suppressed"

    /** Codes N1/N2 — the codes this seam reports; anything else coerces to N2. */
    private val codes = setOf("N1", "N2")
    private val triggers =
        setOf("user_connect", "bootstrap", "retry", "pull_refresh", "network_restored")
    private val probeResults = setOf("ok", "failed", "timeout", "skipped")
    private val appTunnels =
        setOf("connected", "connecting", "reasserting", "disconnecting", "disconnected")
    private val sysTunnels = setOf("present", "absent", "unknown")
    private val reasons =
        setOf("single_probe", "recent_api_ok", "tunnel_present", "background_source")

    /** (eventName, properties). Errors in the sink are swallowed. */
    @Volatile
    var sink: ((String, Map<String, String>) -> Unit)? = null

    /**
     * If this throws or returns null, emit builds a Snapshot from lastNeutralProbe, with defaults
     * in every other field.
     */
    @Volatile
    var snapshotProvider: (() -> Snapshot)? = null

    /** Last neutral probe result; used as the snapshot's neutralProbe when
     *  snapshotProvider yields no snapshot. */
    @Volatile
    var lastNeutralProbe: String = "skipped"

    /**
     * Safe snapshot of the environment that the error path observed.
     * All string fields must be enum-like tokens ("ok", "failed", "present")
     * or coarse buckets; never a raw exception, never a URL/host/path.
     */
    data class Snapshot(
        val neutralProbe: String = "skipped",
        val apiProbe: String = "skipped",
        val appTunnel: String = "disconnected",
        val sysTunnel: String = "unknown",
        val networkType: String? = null, // coarse, or null = unknown
    )

    /** Network type coarse buckets; anything else is omitted. */
    private val networkTypes = setOf("WiFi", "Cellular", "Ethernet", "Other", "Unknown")

    fun shown(code: String, trigger: String) {
        emit(EVENT_SHOWN, code, trigger, reason = null)
    }

    fun suppressed(code: String, trigger: String, reason: String) {
        emit(EVENT_SUPPRESSED, code, trigger, reason = reason)
    }

    /**
     * Builds the safe field map for a network error diagnostic.
     */
    fun fields(code: String, trigger: String, snapshot: Snapshot, reason: String? = null): Map<String, String> =
        buildMap {
            // Every value outside its allowed set is replaced, not dropped. For example, code "N3"
            // becomes "N2" and trigger "tap" becomes "user_connect".
            put("code", code.takeIf { it in codes } ?: "N2")
            put("trigger", trigger.takeIf { it in triggers } ?: "user_connect")
            put("neutral_probe", snapshot.neutralProbe.takeIf { it in probeResults } ?: "skipped")
            put("api_probe", snapshot.apiProbe.takeIf { it in probeResults } ?: "skipped")
            put("app_tunnel", snapshot.appTunnel.takeIf { it in appTunnels } ?: "disconnected")
            put("sys_tunnel", snapshot.sysTunnel.takeIf { it in sysTunnels } ?: "unknown")
            // network_type is left out when it is null or not one of the coarse buckets.
            snapshot.networkType?.takeIf { it in networkTypes }?.let { put("network_type", it) }
            // "reason" appears only when a reason is passed, which suppressed() always does. An
            // unknown reason becomes "single_probe".
            if (reason != null) put("reason", reason.takeIf { it in reasons } ?: "single_probe")
        }

    private fun emit(event: String, code: String, trigger: String, reason: String?) {
        // With no sink, this returns before snapshotProvider is ever called.
        val sink = this.sink ?: return
        // Prefer the provider's snapshot; fall back to the last neutral probe result.
        val snapshot = runCatching { snapshotProvider?.invoke() }
            .getOrNull()
            ?: Snapshot(neutralProbe = lastNeutralProbe)
        // fields() also filters lastNeutralProbe, so an unknown value still shows as "skipped".
        // Sink failures never reach callers.
        runCatching { sink(event, fields(code, trigger, snapshot, reason)) }
    }
}
