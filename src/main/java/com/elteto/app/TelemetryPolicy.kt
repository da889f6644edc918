/*
 * Holds the fixed telemetry rules: limits, endpoint construction, per-event property allowlists,
 * sampling rates, value bucketing and the consent-country check. Raw event properties go through
 * sanitizeEventProperties, which keeps only allowlisted keys for a known event, reduces each value
 * with sanitizeScalar, and then maps stability vocabularies to fixed wire values. Endpoints are
 * built from the API base URL by keeping only its scheme, host and explicit port. The object holds
 * no mutable state, and URI parsing can throw URISyntaxException.
 */
package com.elteto.app

import com.elteto.core.model.ClientReportingConfig
import com.elteto.core.model.DisconnectNetworkType
import com.elteto.core.model.DisconnectReason
import java.net.URI
import java.net.URISyntaxException

internal object TelemetryPolicy {
    const val CONSENT_VERSION: Int = 1
    const val PENDING_QUEUE_LIMIT: Int = 50
    const val TAIL_LOG_MAX_BYTES: Int = 32 * 1024
    const val MAX_STRING_LENGTH: Int = 200
    const val CRASH_DAILY_LIMIT: Int = 10
    const val CONNECT_FAILED_DAILY_LIMIT: Int = 10
    const val APP_OPEN_DAILY_LIMIT: Int = 3
    const val APP_OPEN_FOREGROUND_GAP_MILLIS: Long = 30 * 60 * 1000L
    const val CRASH_LOGICAL_PROJECT: String = "21"
    const val CRASH_LOGICAL_KEY: String = "rk_e_elteto_android"
    const val CRASH_PATH: String = "/api/r/e"
    const val ANALYTICS_LOGICAL_KEY: String = "rk_a_elteto_android"
    const val ANALYTICS_PATH: String = "/api/r/a"
    const val DEFAULT_ERROR_SAMPLE_RATE: Double = 0.25

    /**
     * Allowlist of properties for each dictionary event; an event missing here gets no properties
     * from sanitizeEventProperties, and isDictionaryEvent returns false for it.
     */
    val EVENT_PROPERTIES: Map<String, Set<String>> = mapOf(
        "app_install" to setOf("src"),
        "app_open" to setOf("cold", "d_inst"),
        "register_result" to setOf("method", "result", "err"),
        "login_result" to setOf("method", "result", "err"),
        "connect_start" to setOf("mode", "node_type"),
        "connect_success" to setOf("mode", "node_type", "ms_b", "attempt", "net", "node_cc"),
        "first_connect_success" to setOf("mode", "node_type", "ms_b", "attempt", "net", "node_cc"),
        "connect_failed" to setOf("stage", "err", "ms_b", "mode", "node_type", "attempt", "net", "rid"),
        "tunnel_abnormal_exit" to setOf("proc", "reason"),
        "api_domain_switch" to setOf("from_idx", "to_idx", "reason"),
        "setting_change" to setOf("key", "value"),
        "feature_use" to setOf("key"),
        "connection_stall_detected" to setOf("conn_id", "network_type", "mode", "since_connect_s"),
        "connection_recovered" to setOf("conn_id", "recovery_ms", "method"),
        "connection_recovery_failed" to setOf("conn_id", "elapsed_ms", "disconnect_reason"),
        "network_changed" to setOf("from", "to", "connected"),
    )

    /**
     * None of these names appear in EVENT_PROPERTIES, so sanitizeEventProperties returns an empty
     * map for every one of them.
     */
    val ACTIVITY_ONLY_EVENTS: Set<String> = setOf(
        "paywall_shown",
        "paywall_dismissed",
        "paywall_plan_tapped",
        "purchase_started",
        "purchase_result",
        "purchase_success",
        "paywall_view",
        "purchase_start",
        "purchase_client_result",
    )

    val COMMON_PROPERTIES: Set<String> = setOf(
        "product", "platform", "channel", "app_ver", "build", "env", "region_tier",
        "uid_h", "member", "api_idx", "via_vpn", "q", "consent_v",
    )

    val SDK_PROPERTIES: Set<String> = setOf(
        "\$lib", "\$lib_version", "\$os", "\$os_version", "\$device_type", "\$device_model",
        "\$app_version", "\$app_build", "\$locale", "\$timezone", "\$session_id",
        "\$process_person_profile",
    )

    val CONNECT_FAILED_ERRORS: Set<String> = setOf(
        "config_403", "config_404", "ext_offline", "config_5xx", "config_net",
        "traffic_exceeded", "device_limit", "vpn_permission_denied", "tunnel_start_fail",
        "tunnel_timeout", "probe_timeout", "probe_fail", "report_fail", "user_cancel", "other",
    )

    /**
     * Every dictionary event except these four is sent at rate 1.0 whatever the server config
     * says; only the four listed fall through to server or default rates.
     */
    private val UNSAMPLED_EVENTS = EVENT_PROPERTIES.keys - setOf(
        "app_open",
        "connect_start",
        "connect_success",
        "network_changed",
    )
    /**
     * Fallback rates used when the server config has no entry: connect_start is dropped entirely
     * and connect_success kept at 20%, while app_open and network_changed fall to 1.0.
     */
    private val DEFAULT_SAMPLE = mapOf("connect_start" to 0.0, "connect_success" to 0.20)
    private val UUID_PATTERN = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

    // Countries (ISO 3166-1 alpha-2) where telemetry needs an explicit consent
    // prompt; elsewhere telemetry is on unless the user opted out.
    private val CONSENT_REQUIRED_COUNTRIES = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
        "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
        "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO",
    )

    @Throws(URISyntaxException::class)
    fun analyticsHost(apiBaseUrl: String): String = "${origin(apiBaseUrl)}$ANALYTICS_PATH"
    fun crashDsn(apiBaseUrl: String): String {
        val uri = URI(apiBaseUrl)
        val port = if (uri.port == -1) "" else ":${uri.port}"
        return "${uri.scheme}://$CRASH_LOGICAL_KEY@${uri.host}$port$CRASH_PATH/$CRASH_LOGICAL_PROJECT"
    }

    /**
     * Keeps scheme, host and any explicit port, dropping path, query and user-info; java.net.URI
     * reports -1 when no port was given, so no colon is added then.
     */
    @Throws(URISyntaxException::class)
    fun origin(apiBaseUrl: String): String {
        val uri = URI(apiBaseUrl)
        val port = if (uri.port == -1) "" else ":${uri.port}"
        return "${uri.scheme}://${uri.host}$port"
    }

    fun release(versionName: String, versionCode: Int): String = "elteto-android@$versionName+$versionCode"
    fun environment(buildType: String): String = if (buildType == "release") "production" else "test"
    fun isDictionaryEvent(event: String): Boolean = EVENT_PROPERTIES.containsKey(event)

    /**
     * An unknown event yields an empty map; for a known event, keys outside the allowlist, null
     * values, unsupported types and values that normalisation rejects are dropped instead of
     * causing a failure.
     */
    fun sanitizeEventProperties(event: String, properties: Map<String, Any?>): Map<String, Any> {
        val allowed = EVENT_PROPERTIES[event] ?: return emptyMap()
        return properties
            .filterKeys(allowed::contains)
            .mapNotNull { (name, value) ->
                val scalar = sanitizeScalar(value)?.let { normalizeStabilityProperty(name, it) }
                scalar?.let { name to it }
            }
            .toMap()
    }

    // Normalises the bounded vocabularies so no high-cardinality value is sent.
    // Unknown values fall back to the catch-all (unknown / other); a conn_id
    // that is not a UUID is dropped.
    private fun normalizeStabilityProperty(name: String, value: Any): Any? = when (name) {
        "network_type", "from", "to" -> DisconnectNetworkType.fromWireValue(value.toString())?.wireValue ?: DisconnectNetworkType.UNKNOWN.wireValue
        "disconnect_reason" -> DisconnectReason.fromWireValue(value.toString())?.wireValue ?: DisconnectReason.OTHER.wireValue
        "conn_id" -> (value as? String)?.takeIf(UUID_PATTERN::matches)
        else -> value
    }

    /**
     * Reduces a value to a plain scalar: NaN or infinite numbers, strings over 200 characters and
     * any other type, including Short and Byte, become null; Floats widen to Double and an enum
     * constant WIFI becomes wifi.
     */
    fun sanitizeScalar(value: Any?): Any? = when (value) {
        null -> null
        is Boolean, is Int, is Long -> value
        is Double -> value.takeIf { it.isFinite() }
        is Float -> value.toDouble().takeIf { it.isFinite() }
        is String -> value.takeIf { it.length <= MAX_STRING_LENGTH }
        is Enum<*> -> value.name.lowercase()
        else -> null
    }

    /**
     * The server map wins, then DEFAULT_SAMPLE, then 1.0, so with no config app_open gives 1.0 and
     * connect_start gives 0.0.
     */
    fun sampleRate(event: String, reporting: ClientReportingConfig?): Double {
        if (event in UNSAMPLED_EVENTS) return 1.0
        return reporting?.analyticsSample?.get(event) ?: DEFAULT_SAMPLE[event] ?: 1.0
    }

    fun errorSampleRate(reporting: ClientReportingConfig?): Double =
        reporting?.errorSampleRate ?: DEFAULT_ERROR_SAMPLE_RATE

    /**
     * Upper bounds are exclusive: 999 ms gives <1s, 3000 ms gives 3-5s, and negative values land
     * in <1s.
     */
    fun durationBucket(millis: Long): String = when {
        millis < 1_000 -> "<1s"
        millis < 3_000 -> "1-3s"
        millis < 5_000 -> "3-5s"
        millis < 10_000 -> "5-10s"
        millis < 20_000 -> "10-20s"
        else -> ">20s"
    }

    /**
     * Zero and negative day counts both give 0; 7 gives 2-7 and 31 gives 31+.
     */
    fun daysSinceInstallBucket(days: Long): String = when {
        days <= 0 -> "0"
        days == 1L -> "1"
        days <= 7 -> "2-7"
        days <= 30 -> "8-30"
        else -> "31+"
    }

    /**
     * Case-insensitive; null or any unlisted label such as vpn maps to other.
     */
    fun networkType(label: String?): String = when (label?.lowercase()) {
        "wifi", "wi-fi" -> "wifi"
        "cellular" -> "cell"
        "ethernet" -> "eth"
        else -> "other"
    }

    /**
     * Whether the given country requires an explicit telemetry consent prompt.
     */
    fun requiresConsentPrompt(countryCode: String?): Boolean =
        countryCode?.trim()?.uppercase() in CONSENT_REQUIRED_COUNTRIES
}
