package com.elteto.app

import java.security.MessageDigest
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Redacts a single diagnostics JSONL line.
 *
 * Every value here reduces to:
 *  - UUIDs under an `id` or `*_id` key kept verbatim;
 *  - email-shaped strings hashed to `email:<sha256[:12]>`;
 *  - JWT / `Bearer ...` material redacted;
 *  - secret-shaped query parameters redacted;
 *  - session_id truncated to its first 8 characters;
 *  - IPv4 reduced to its first three octets (`a.b.c.x`);
 *  - IPv6 reduced to /48 prefix (first three groups);
 *  - tokens / passwords / cookies / Authorization headers dropped by key name;
 *  - VLESS / VMESS / Trojan / SS / Hysteria2 / TUIC / WireGuard node config URLs replaced;
 *  - JSON depth > 16 rejected;
 *  - any other UUID replaced with `[uuid]`.
 *
 * Network-error UI rows (`network_error_shown` / `network_error_suppressed`) get a dedicated
 * branch for their `fields` object so that only a known network-error `code` survives the
 * key-based drop list.
 */
internal object DiagnosticsRedaction {

    /**
     * Returns a redacted copy of [line]. Returns null if [line] is not a JSON object or exceeds
     * the depth ceiling — callers treat null as "do not ship this row" rather than ship a
     * half-redacted blob.
     */
    fun redactLine(line: String): String? {
        val element = runCatching { json.parseToJsonElement(line) }.getOrNull() ?: return null
        val row = element as? JsonObject ?: return null
        // Objects and arrays each add one level: {"a":{"b":[1]}} has depth 3.
        if (depth(row) > MAX_DEPTH) return null
        val redacted = if (isNetworkErrorRow(row)) {
            // Top-level keys of these rows still go through the drop list; only the nested
            // `fields` object gets the relaxed `code` rule.
            row.filterKeys { key -> !isDroppedKey(key) }
                .mapValues { (key, value) ->
                    if (key == "fields" && value is JsonObject) {
                        redactNetworkErrorFields(value)
                    } else {
                        redactElement(value, key)
                    }
                }
                .let { JsonObject(it) }
        } else {
            redactElement(row, null)
        }
        return redacted.toString()
    }

    /**
     * Redacts a free-form string that is not a top-level JSONL row (e.g. a path / log
     * fragment). [key] is the originating field name when known (compared case-insensitively)
     * so `id` and `*_id` values keep their UUIDs.
     */
    fun redactText(value: String, key: String? = null): String {
        var out = value
        // Node-config URLs are replaced wholesale, then checkout URLs are redacted.
        out = redactCheckoutUrls(NODE_CONFIG_URL.replace(out, "[node-config]"))
        out = JWT.replace(out, "[redacted-token]")
        out = BEARER.replace(out, "Bearer [redacted]")
        out = redactCheckoutSessionIds(
            SECRET_QUERY.replace(out) { match ->
                "${match.groupValues[1]}[redacted]"
            },
        )
        out = EMAIL.replace(out) { match ->
            val hashed = sha256Hex(match.value.lowercase()).take(12)
            "email:$hashed"
        }
        // UUIDs are kept when the field is `id` or ends in `_id`.
        val isIdKey = key?.lowercase()?.let { it == "id" || it.endsWith("_id") } ?: false
        if (!isIdKey) {
            out = UUID.replace(out, "[uuid]")
        }
        out = IPV6_CANDIDATE.replace(out) { match -> truncateIpv6(match.groupValues[1]) ?: match.value }
        out = IPV4.replace(out) { match ->
            val parts = match.groupValues.drop(1)
            if (parts.any { it.toInt() > 255 }) match.value
            else "${parts[0]}.${parts[1]}.${parts[2]}.x"
        }
        // Session ids are truncated to their first 8 characters.
        if (key.equals("session_id", ignoreCase = true)) {
            // This runs after the other rules; `session_id` ends in `_id`, so a UUID there is kept
            // and then cut, e.g. "1234abcd-…" becomes "1234abcd".
            out = out.take(8)
        }
        return out
    }

    private fun isNetworkErrorRow(row: JsonObject): Boolean {
        // A non-string `cat` or `event` yields null and never matches.
        val cat = (row["cat"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        val event = (row["event"] as? JsonPrimitive)?.takeIf { it.isString }?.content
        return cat == "ui" &&
            event in NETWORK_ERROR_EVENTS
    }

    private fun redactNetworkErrorFields(fields: JsonObject): JsonObject {
        // `code` is an exact dropped key, so it survives only with the exact name `code` and a
        // string value in NETWORK_ERROR_CODES; any other value is dropped.
        val filtered = fields
            .filterKeys { key -> !isDroppedKey(key) || (key == "code" && isNetworkErrorCode(fields[key])) }
            .mapValues { (key, value) -> redactElement(value, key) }
        return JsonObject(filtered)
    }

    private fun isNetworkErrorCode(value: JsonElement?): Boolean =
        (value as? JsonPrimitive)?.takeIf { it.isString }?.content in NETWORK_ERROR_CODES

    /**
     * Key-based drop list. Matched case-insensitively against a substring so any future field
     * like `auth_token_v2` or `prev_password` is still caught.
     */
    fun isDroppedKey(key: String): Boolean {
        val lower = key.lowercase()
        // These match exactly, so `error_code` or `key_count` are not dropped here.
        if (lower in DROPPED_EXACT_KEYS) return true
        return DROPPED_KEY_FRAGMENTS.any { lower.contains(it) }
    }

    private fun redactElement(element: JsonElement, key: String?): JsonElement = when (element) {
        is JsonObject -> JsonObject(
            element
                .filterKeys { k -> !isDroppedKey(k) }
                .mapValues { (k, v) -> redactElement(v, k) },
        )

        is JsonArray -> JsonArray(element.map { redactElement(it, key) })

        is JsonPrimitive ->
            if (element.isString) JsonPrimitive(redactText(element.content, key))
            else element
    }

    private fun depth(element: JsonElement): Int = when (element) {
        is JsonObject -> 1 + (element.values.maxOfOrNull(::depth) ?: 0)
        is JsonArray -> 1 + (element.maxOfOrNull(::depth) ?: 0)
        is JsonPrimitive -> 0
    }

    private fun truncateIpv6(candidate: String): String? {
        // Any given prefix length is discarded; the output is always /48.
        val address = candidate.substringBefore('/')
        // Colon-only tokens such as `::` are left as they are.
        if (address.none { it.isLetterOrDigit() }) return null
        val groups = parseIpv6Groups(address) ?: return null
        // The first three groups are kept and the other five zeroed: 2001:db8:abcd:12::1 becomes
        // 2001:db8:abcd::/48.
        val padded = groups.take(3) + List(5) { 0 }
        return compressIpv6(padded) + "/48"
    }

    /** Returns the eight 16-bit groups of [address], expanding a `::` shorthand, or null if it
     *  is not a well-formed IPv6 address. Rejecting malformed tokens keeps times like
     *  `12:34:56` and arbitrary `prefix::suffix` strings intact. */
    private fun parseIpv6Groups(address: String): List<Int>? {
        if (address.count { it == ':' } < 2) return null
        val sides = address.split("::")
        // More than one `::` is not a valid address.
        if (sides.size > 2) return null
        fun half(s: String): List<Int>? = when {
            s.isEmpty() -> emptyList()
            else -> s.split(':').map { part ->
                if (part.length !in 1..4) return null
                part.toIntOrNull(16) ?: return null
            }
        }
        if (sides.size == 1) {
            // Without `::` exactly eight groups are needed, so `12:34:56` is rejected.
            return half(sides[0])?.takeIf { it.size == 8 }
        }
        val head = half(sides[0]) ?: return null
        val tail = half(sides[1]) ?: return null
        val zeros = 8 - head.size - tail.size
        // `::` must stand for at least one group: `1:2:3:4:5:6:7::8` is rejected.
        if (zeros < 1) return null
        return head + List(zeros) { 0 } + tail
    }

    /** Renders eight groups back as a canonical ::-compressed address (longest zero-run wins). */
    private fun compressIpv6(groups: List<Int>): String {
        var bestStart = -1
        var bestLen = 0
        var i = 0
        while (i < groups.size) {
            if (groups[i] == 0) {
                var j = i
                while (j < groups.size && groups[j] == 0) j++
                if (j - i > bestLen) { bestStart = i; bestLen = j - i }
                i = j
            } else {
                i++
            }
        }
        val hex = groups.map { it.toString(16) }
        // A single zero group is written out, not compressed.
        if (bestLen < 2) return hex.joinToString(":")
        val head = hex.subList(0, bestStart).joinToString(":")
        val tail = hex.subList(bestStart + bestLen, hex.size).joinToString(":")
        return "$head::$tail"
    }

    private fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    private val json = Json

    private val NETWORK_ERROR_EVENTS = setOf(
        "network_error_shown",
        "network_error_suppressed",
    )

    private val NETWORK_ERROR_CODES = setOf("N1", "N2")

    private const val MAX_DEPTH = 16

    private val DROPPED_KEY_FRAGMENTS = listOf(
        "token", "password", "passwd", "secret", "private", "otp", "uuid", "reality",
        "cookie", "authorization", "credential",
    )

    private val DROPPED_EXACT_KEYS = setOf(
        "code", "node_config", "config", "key", "short_id",
    )

    private val CHECKOUT_URL = Regex("(?i)https?://(?:checkout|billing|buy|pay)\\.stripe\\.com\\S*")
    private val CHECKOUT_SESSION_ID = Regex("\\b(?:cs_live_|cs_test_|bps_)[A-Za-z0-9]+")
    private fun redactCheckoutUrls(value: String): String = CHECKOUT_URL.replace(value, "[stripe-url]")
    private fun redactCheckoutSessionIds(value: String): String = CHECKOUT_SESSION_ID.replace(value, "[redacted]")
    private val NODE_CONFIG_URL = Regex("(?i)\\b(?:vless|vmess|trojan|ss|hysteria2|hy2|tuic|wireguard)://\\S+")
    private val JWT = Regex("eyJ[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")
    private val BEARER = Regex("(?i)\\bBearer\\s+\\S+")
    private val SECRET_QUERY = Regex(
        "(?i)([?&](?:token|access_token|refresh_token|password|otp|code|key|session_id)=)[^&#\\s\"]*",
    )
    private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
    private val UUID = Regex(
        "\\b[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\b",
    )
    // Candidate IPv6 tokens (optionally /len). The character class matches generously so a whole
    // token is captured; parseIpv6Groups validates each candidate and rejects non-addresses like
    // times, so only genuine IPv6 addresses are truncated to /48.
    private val IPV6_CANDIDATE = Regex(
        "(?<![0-9A-Za-z:.])((?:[0-9A-Fa-f]{0,4}:){2,7}[0-9A-Fa-f]{0,4}(?:/\\d{1,3})?)(?![0-9A-Za-z:])",
    )
    /**
     * The lookarounds skip longer dotted runs such as `1.2.3.4.5`.
     */
    private val IPV4 = Regex("(?<![0-9.])(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(?![0-9.])")
}
