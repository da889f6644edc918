/*
 * Reports two network error events, shown or suppressed, to a pluggable sink, together with a
 * sanitized snapshot of the network state. Both public methods go through sendEvent. It does
 * nothing while eventSink is null. Otherwise it takes a snapshot from snapshotProvider, or builds
 * a fallback one, and passes the event name and the map from buildParams to the sink. buildParams
 * swaps any value outside its allowed set for a fixed default, so the sink never sees unknown
 * values. Failures in the provider or the sink are swallowed rather than thrown to the caller.
 */
package net.alletec

object NetworkErrorReporter {
    private const val EVENT_ERROR_SHOWN = "network_error_shown"
    private const val EVENT_ERROR_SUPPRESSED = "network_error_suppressed"

    // Supplies the current network snapshot; null until set
    @Volatile
    var snapshotProvider: (() -> Snapshot?)? = null

    // neutral_probe value of the fallback snapshot, used when the provider is
    // missing, fails or returns nothing
    @Volatile
    var defaultNeutralProbe: String = "skipped"

    fun reportErrorShown(code: String, trigger: String?) {
        sendEvent(EVENT_ERROR_SHOWN, code, trigger, reason = null)
    }

    fun reportErrorSuppressed(trigger: String?, reason: String?) {
        // Suppressed events always carry code N2.
        sendEvent(EVENT_ERROR_SUPPRESSED, "N2", trigger, reason)
    }

    private fun sendEvent(eventName: String, code: String, trigger: String?, reason: String?) {
        // eventSink is read once into sink, so setting it to null from another thread mid-call
        // does not affect this event.
        eventSink?.let { sink ->
            val snapshot =
                runCatching { snapshotProvider?.invoke() }.getOrNull()
                    ?: Snapshot(
                        neutralProbe = defaultNeutralProbe,
                        apiProbe = "skipped",
                        appTunnel = "disconnected",
                        sysTunnel = "unknown",
                        networkType = null
                    )
            // Exceptions thrown by the sink are discarded, so reporting never fails the caller.
            runCatching {
                    sink(eventName, buildParams(code, trigger, snapshot, reason))
                }
        }
    }

    fun buildParams(
        code: String,
        trigger: String?,
        snapshot: Snapshot,
        reason: String?
    ): Map<String, String> =
        buildMap {
            // An unknown code falls back to N2; for example, "N3" is sent as "N2".
            put("code", code.takeIf { it in VALID_CODES } ?: "N2")
            put(
                "trigger",
                trigger?.takeIf { it in VALID_TRIGGERS } ?: "user_connect"
            )
            put(
                "neutral_probe",
                snapshot.neutralProbe.takeIf { it in VALID_PROBE_OUTCOMES }
                    ?: "skipped"
            )
            put(
                "api_probe",
                snapshot.apiProbe.takeIf { it in VALID_PROBE_OUTCOMES }
                    ?: "skipped"
            )
            put(
                "app_tunnel",
                snapshot.appTunnel.takeIf { it in VALID_TUNNEL_STATES }
                    ?: "disconnected"
            )
            put(
                "sys_tunnel",
                snapshot.sysTunnel.takeIf { it in VALID_SYS_TUNNEL_STATES }
                    ?: "unknown"
            )
            // network_type is left out when it is null or not in the set, and the check is
            // case-sensitive; for example, "wifi" is dropped because the set holds "WiFi".
            snapshot.networkType
                ?.takeIf { it in VALID_NETWORK_TYPES }
                ?.let { put("network_type", it) }
            // Only suppressed events pass a reason, so shown events carry no reason key. An
            // unrecognised reason is sent as single_probe.
            if (reason != null) {
                put(
                    "reason",
                    reason.takeIf { it in VALID_REASONS } ?: "single_probe"
                )
            }
        }

    private val VALID_CODES = setOf("N1", "N2")

    private val VALID_TRIGGERS = setOf(
        "user_connect",
        "bootstrap",
        "retry",
        "pull_refresh",
        "network_restored"
    )

    private val VALID_PROBE_OUTCOMES = setOf("ok", "failed", "timeout", "skipped")

    private val VALID_TUNNEL_STATES = setOf(
        "connected",
        "connecting",
        "reasserting",
        "disconnecting",
        "disconnected"
    )

    private val VALID_SYS_TUNNEL_STATES = setOf("present", "absent", "unknown")

    private val VALID_REASONS = setOf(
        "single_probe",
        "recent_api_ok",
        "tunnel_present",
        "background_source"
    )

    private val VALID_NETWORK_TYPES = setOf("WiFi", "Cellular", "Ethernet", "Other", "Unknown")

    // Receives the events; while null, reporting calls do nothing
    @Volatile
    var eventSink: ((String, Map<String, String>) -> Unit)? = null
}
