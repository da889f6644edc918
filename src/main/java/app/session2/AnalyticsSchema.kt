/*
 * Holds fixed analytics tables built once, on first use: allowed property keys per event, paywall
 * names, common and system keys, error codes, sample rates and a UUID pattern. Small pure helpers
 * turn latency, network type, country code and API base URL into coarse values. sessionEvents is
 * computed from eventSchemas, so it holds 12 of the 16 schema events and picks up any new key
 * added there. networkTypeLabel matches without regard to case and returns other for null or
 * unknown input.
 */
package app.session2

import java.net.URI

/**
 * 事件级属性白名单。
 */
object AnalyticsSchema {

    /**
     * Maps each event name to the only property keys allowed on it. An event missing from this map
     * gives null on lookup.
     */
    val eventSchemas: Map<String, Set<String>> = mapOf(
        // ── 应用安装与启动 ──
        "app_install" to setOf("src"),
        "app_open" to setOf("cold", "d_inst"),
        // ── 账号 ──
        "register_result" to setOf("method", "result", "err"),
        "login_result" to setOf("method", "result", "err"),
        // ── 连接 ──
        "connect_start" to setOf("mode", "node_type"),
        "connect_success" to setOf("mode", "node_type", "ms_b", "attempt", "net", "node_cc"),
        "first_connect_success" to setOf("mode", "node_type", "ms_b", "attempt", "net", "node_cc"),
        "connect_failed" to setOf("stage", "err", "ms_b", "mode", "node_type", "attempt", "net", "rid"),
        "tunnel_abnormal_exit" to setOf("proc", "reason"),
        // ── API 域名切换 ──
        "api_domain_switch" to setOf("from_idx", "to_idx", "reason"),
        // ── 设置与功能 ──
        "setting_change" to setOf("key", "value"),
        "feature_use" to setOf("key"),
        // ── 连接稳定性 ──
        "connection_stall_detected" to setOf("conn_id", "network_type", "mode", "since_connect_s"),
        "connection_recovered" to setOf("conn_id", "recovery_ms", "method"),
        "connection_recovery_failed" to setOf("conn_id", "elapsed_ms", "disconnect_reason"),
        "network_changed" to setOf("from", "to", "connected"),
    )

    /** 支付事件名称集合 */
    val paywallEventNames: Set<String> = setOf(
        "paywall_shown", "paywall_dismissed", "paywall_plan_tapped",
        "purchase_started", "purchase_result", "purchase_success",
        "paywall_view", "purchase_start", "purchase_client_result",
    )

    /** 公共属性键 */
    val commonPropertyKeys: Set<String> = setOf(
        "product", "platform", "channel", "app_ver", "build", "env", "region_tier",
        "uid_h", "member", "api_idx", "via_vpn", "q", "consent_v",
    )

    /**
     * The backslash escapes the dollar sign, so each key literally starts with $ instead of
     * opening a string template.
     */
    val systemPropertyKeys: Set<String> = setOf(
        "\$lib", "\$lib_version",
        "\$os", "\$os_version",
        "\$device_type", "\$device_model",
        "\$app_version", "\$app_build",
        "\$locale", "\$timezone",
        "\$session_id", "\$process_person_profile",
    )

    /** err 取值集合 */
    private val errorCodes = setOf(
        "config_403", "config_404", "ext_offline", "config_5xx", "config_net",
        "traffic_exceeded", "device_limit", "vpn_permission_denied",
        "tunnel_start_fail", "tunnel_timeout", "probe_timeout",
        "probe_fail", "report_fail", "user_cancel", "other",
    )

    /** 白名单事件中除去下列四个事件 */
    val sessionEvents: Set<String> = eventSchemas.keys - setOf(
        "app_open", "connect_start", "connect_success", "network_changed",
    )

    /** 本地采样率 */
    val sampleRates: Map<String, Double> = mapOf(
        "connect_start" to 0.0,
        "connect_success" to 0.2,
    )

    /** UUID 格式 */
    val uuidPattern = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$".toRegex()

    /* ── 延迟分桶 ── */

    fun bucketLatency(ms: Long): String = when {
        // Bounds are exclusive and checked in order, so the first match wins: 999 gives <1s, 1000
        // gives 1-3s, 19999 gives 10-20s and 20000 gives >20s; negative values fall into <1s.
        ms < 1_000       -> "<1s"
        ms < 3_000       -> "1-3s"
        ms < 5_000       -> "3-5s"
        ms < 10_000      -> "5-10s"
        ms < 20_000      -> "10-20s"
        else             -> ">20s"
    }

    /* ── 网络类型映射 ── */

    fun networkTypeLabel(raw: String?): String = when (raw?.lowercase()) {
        "wifi", "wi-fi"  -> "wifi"
        "cellular"       -> "cell"
        "ethernet"       -> "eth"
        else             -> "other"
    }

    /* ── 欧盟国家码检查 ── */

    private val euCountryCodes = setOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
        "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
        "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO",
    )

    /**
     * Trims and upper-cases before checking the fixed set of 31 codes, so ' de ' matches, while
     * null yields false.
     */
    fun isEuCountry(cc: String?): Boolean = cc?.trim()?.uppercase() in euCountryCodes

    /* ── API 基址规范化 ── */

    fun normalizeBaseUrl(apiBaseUrl: String): String {
        val u = URI(apiBaseUrl)
        // URI reports -1 when no port is written, so a default port is never added: a URL without
        // a port stays portless, while one with :8443 keeps it.
        val port = if (u.port == -1) "" else ":${u.port}"
        // Path, query, fragment and user info are dropped, and only scheme, host and the optional
        // port remain.
        return "${u.scheme}://${u.host}$port"
    }
}
