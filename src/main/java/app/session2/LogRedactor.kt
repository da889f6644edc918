/*
 * Scrubs JSON log lines before they are kept. A line is parsed and must be a JSON object no more
 * than 16 levels deep. Keys judged sensitive are then dropped, and every remaining string value
 * runs through a fixed chain of regex replacements. UI network-error events take a separate path
 * in which the "fields" object may keep a "code" entry with an allowed value. The replacement
 * order matters: a share URL that contains a UUID is consumed whole as "[node-config]" before the
 * UUID pattern runs.
 */
package app.session2

import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val json = Json

/** UI events whose "fields" object may keep an allowed error code. */
private val UI_EVENTS = setOf("network_error_shown", "network_error_suppressed")
/**
 * "code" is a whole sensitive key, so inside "fields" of a UI event only these exact string values
 * survive; every other code is dropped.
 */
private val ALLOWED_UI_CODES = setOf("N1", "N2")

/** Key fragments that mark a value as sensitive. */
private val SENSITIVE_KEY_PARTS = listOf(
    "token", "password", "passwd", "secret", "private", "otp",
    "uuid", "reality", "cookie", "authorization", "credential",
)

/** Keys that are sensitive as a whole. */
private val SENSITIVE_KEYS = setOf("code", "node_config", "config", "key", "short_id")

/**
 * Takes the whole share URL, case-insensitively, from the scheme to the next whitespace.
 */
private val NODE_CONFIG_URL = Regex("(?i)\\b(?:vless|vmess|trojan|ss|hysteria2|hy2|tuic|wireguard)://\\S+")
private val JWT = Regex("eyJ[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")
private val BEARER_TOKEN = Regex("(?i)\\bBearer\\s+\\S+")
/**
 * Group 1 holds the prefix, such as "?token=", and the value runs up to the next &, #, whitespace
 * or double quote.
 */
private val SECRET_QUERY_PARAM =
    Regex("(?i)([?&](?:token|access_token|refresh_token|password|otp|code|key|session_id)=)[^&#\\s\"]*")
private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
private val UUID_PATTERN =
    Regex("\\b[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\b")
private val IPV6 =
    Regex("(?<![0-9A-Za-z:.])((?:[0-9A-Fa-f]{0,4}:){2,7}[0-9A-Fa-f]{0,4}(?:/\\d{1,3})?)(?![0-9A-Za-z:])")
/**
 * The lookarounds reject dotted runs inside longer ones, so "1.2.3.4.5" yields no match. Octet
 * ranges are not checked here.
 */
private val IPV4 = Regex("(?<![0-9.])(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})(?![0-9.])")

/** Nesting depth of a JSON element; primitives count as 0. */
fun jsonDepth(element: JsonElement): Int = when (element) {
    is JsonObject -> (element.values.maxOfOrNull { jsonDepth(it) } ?: 0) + 1
    is JsonArray -> (element.maxOfOrNull { jsonDepth(it) } ?: 0) + 1
    is JsonPrimitive -> 0
}

/**
 * Root-locale lowercasing keeps matching independent of the device locale. For example,
 * "X-Auth-Token" is sensitive through the "token" fragment, "key" is sensitive as a whole key, and
 * "api_key" is not sensitive.
 */
fun isSensitiveKey(key: String): Boolean {
    val lower = key.lowercase(Locale.ROOT)
    if (lower in SENSITIVE_KEYS) {
        return true
    }
    return SENSITIVE_KEY_PARTS.any { lower.contains(it) }
}

/** Parses colon-separated hex groups of 1 to 4 digits; null if any group is invalid. */
fun parseHexGroups(value: String): List<Int>? {
    // An empty input counts as valid with zero groups, unlike "::", which splits into empty parts
    // and returns null.
    if (value.isEmpty()) {
        return emptyList()
    }
    // The early return leaves the whole function, so one bad group such as "fe80::1" (middle part
    // empty) makes the result null.
    return value.split(':').map { part ->
        (if (part.length in 1..4) part.toIntOrNull(16) else null) ?: return null
    }
}

/** Drops sensitive keys and redacts string values recursively. */
fun redactElement(key: String?, element: JsonElement): JsonElement = when (element) {
    is JsonObject -> JsonObject(
        element.filterKeys { !isSensitiveKey(it) }
            .mapValues { (childKey, value) -> redactElement(childKey, value) },
    )
    is JsonArray -> JsonArray(element.map { redactElement(key, it) })
    is JsonPrimitive -> if (element.isString) JsonPrimitive(redactValue(element.content, key)) else element
}

/** Redacts a JSON log line; returns null if it is not a JSON object or is nested too deeply. */
fun redactLogLine(line: String): String? {
    // Both parse failures and non-object roots, such as arrays or bare strings, end up null here.
    val root = runCatching { json.parseToJsonElement(line) }.getOrNull() as? JsonObject
    // Depth is measured before any redaction recursion; {"a":{"b":1}} has depth 2.
    if (root == null || jsonDepth(root) > 16) {
        return null
    }
    val category = root["cat"] as? JsonPrimitive
    val event = root["event"] as? JsonPrimitive
    // Both fields must be string primitives; a numeric "cat" falls through to the generic path
    // below.
    if (category != null && category.isString && category.content == "ui" &&
        event != null && event.isString && event.content in UI_EVENTS
    ) {
        return JsonObject(
            root.filterKeys { !isSensitiveKey(it) }.mapValues { (key, value) ->
                if (key == "fields" && value is JsonObject) {
                    // The "code" exception is case-sensitive, so "Code" is still dropped. Kept
                    // values are redacted with their own field key.
                    JsonObject(
                        value.filter { (fieldKey, fieldValue) ->
                            !isSensitiveKey(fieldKey) ||
                                (fieldKey == "code" && fieldValue is JsonPrimitive && fieldValue.isString &&
                                    fieldValue.content in ALLOWED_UI_CODES)
                        }.mapValues { (fieldKey, fieldValue) -> redactElement(fieldKey, fieldValue) },
                    )
                } else {
                    redactElement(key, value)
                }
            },
        ).toString()
    }
    // The root has no key, so its children are redacted under their own keys.
    return redactElement(null, root).toString()
}

/**
 * The value is replaced stage by stage, each stage reading the previous stage's output, in this
 * order: share URLs, Stripe URLs, JWTs, bearer tokens, query secrets, inline secrets, emails,
 * UUIDs, IPv6 and IPv4.
 */
fun redactValue(value: String, key: String?): String {
    val withoutNodeConfig = NODE_CONFIG_URL.replace(value, "[node-config]")
    val withoutStripeUrl = RedactionPatterns.STRIPE_URL.replace(withoutNodeConfig, "[stripe-url]")
    val withoutJwt = JWT.replace(withoutStripeUrl, "[redacted-token]")
    val withoutBearer = BEARER_TOKEN.replace(withoutJwt, "Bearer [redacted]")
    val withoutQuerySecrets = SECRET_QUERY_PARAM.replace(withoutBearer, RedactionReplacer(6))
    val withoutInlineSecrets = RedactionPatterns.INLINE_SECRET.replace(withoutQuerySecrets, RedactionReplacer(5))
    var redacted = EMAIL.replace(withoutInlineSecrets, RedactionReplacer(7))
    // Values of id keys keep their UUIDs.
    if (key != null) {
        val lowerKey = key.lowercase(Locale.ROOT)
        // Keys such as "id" and "user_id" keep their UUIDs, while a null key still has them
        // replaced.
        if (lowerKey != "id" && !lowerKey.endsWith("_id")) {
            redacted = UUID_PATTERN.replace(redacted, "[uuid]")
        }
    } else {
        redacted = UUID_PATTERN.replace(redacted, "[uuid]")
    }
    val withoutIpv6 = IPV6.replace(redacted, RedactionReplacer(8))
    val withoutIpv4 = IPV4.replace(withoutIpv6, RedactionReplacer(9))
    // "session_id" ends in "_id", so a UUID survives the chain and is then cut to its first 8
    // characters, for example "123e4567-e89b-…" becomes "123e4567".
    return if (key.equals("session_id", ignoreCase = true)) withoutIpv4.take(8) else withoutIpv4
}
