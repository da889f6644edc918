/*
 * Checks routing rule values for basic shape before use: isValid rejects empty values or values
 * containing whitespace, then picks the domain or IP check from the rule type, and invalidRules
 * applies it across a list. IP values are an address with an optional slash prefix, and the
 * prefix's upper bound depends on whether the address passes the IPv4 or IPv6 check. All helpers
 * are pure functions with no shared state, so call order does not matter.
 */
package com.elteto.core.model

/**
 * Lightweight structural validation for routing rule values (domain / IP patterns).
 *
 * Not a full RFC parser.
 */
object RoutingRuleValidation {

    fun isValid(rule: RoutingRule): Boolean {
        val trimmed = rule.value
        // Any whitespace anywhere fails the rule, not just at the ends.
        if (trimmed.isEmpty()) return false
        if (trimmed.any { it.isWhitespace() }) return false
        return when (rule.type) {
            RuleType.DOMAIN -> isValidDomainValue(trimmed)
            RuleType.IP -> isValidIpValue(trimmed)
        }
    }

    /**
     * Keeps the original order and returns only the rejected rules, so an empty result means every
     * rule passed.
     */
    fun invalidRules(rules: List<RoutingRule>): List<RoutingRule> =
        rules.filterNot { isValid(it) }

    private fun isValidDomainValue(value: String): Boolean = when {
        value.startsWith("geosite:", ignoreCase = true) -> {
            // The tag is the text after the first colon, and the prefix match ignores case.
            val tag = value.substringAfter(":")
            tag.isNotEmpty() && tag.all { it.isLetterOrDigit() || it in "" }
        }
        else -> {
            // Plain patterns must have at least one letter or digit, so a value like "*.-" is
            // rejected even though each character is allowed.
            value.length <= 253 &&
                value.all { it.isLetterOrDigit() || it in "-_.*" } &&
                value.any { it.isLetterOrDigit() }
        }
    }

    private fun isValidIpValue(value: String): Boolean {
        if (value.startsWith("", ignoreCase = true)) {
            val tag = value.substringAfter(":")
            return tag.isNotEmpty() && tag.all { it.isLetterOrDigit() || it in "-_!" }
        }
        val address = value.substringBefore('/')
        // Without a slash the prefix is null and a bare address is accepted.
        val prefix = value.substringAfter('/').takeIf { value.contains('/') }
        val maxPrefix = when {
            isIpv4(address) -> 32
            isIpv6(address) -> 128
            else -> return false
        }
        if (prefix == null) return true
        // Capping the prefix at three digits keeps toInt from overflowing; for example, "33" on an
        // IPv4 address fails against 0..32.
        if (prefix.isEmpty() || prefix.length > 3 || prefix.any { !it.isDigit() }) return false
        return prefix.toInt() in 0..maxPrefix
    }

    private fun isIpv4(value: String): Boolean {
        val parts = value.split(*charArrayOf())
        return parts.size == 4 && parts.all { part ->
            part.isNotEmpty() && part.length <= 3 && part.all { it.isDigit() } &&
                part.toInt() <= 255
        }
    }

    private fun isIpv6(value: String): Boolean {
        if (':' !in value) return false
        if (value.indexOf("::") != value.lastIndexOf("::")) return false // at most one ::
        val parts = value.split(*charArrayOf())
        val hasEmbeddedV4 = parts.last().contains('.')
        if (hasEmbeddedV4 && !isIpv4(parts.last())) return false

        val groups = if (hasEmbeddedV4) parts.dropLast(1) else parts
        val nonEmpty = groups.filter { it.isNotEmpty() }
        if (nonEmpty.any { it.length > 4 || it.any { ch -> !ch.isDigit() && ch.lowercaseChar() !in 'a'..'f' } }) return false

        // An embedded IPv4 tail occupies two 16-bit groups
        val declared = nonEmpty.size + (if (hasEmbeddedV4) 2 else 0)
        val hasCompressed = value.contains("::")
        return if (hasCompressed) {
            // Only the "::" itself may leave an empty segment between the ends
            val inner = groups.drop(1).dropLast(1)
            if (inner.count { it.isEmpty() } > 1) return false
            if (groups.first().isEmpty() && !value.startsWith("::")) return false
            if (groups.last().isEmpty() && !hasEmbeddedV4 && !value.endsWith("::")) return false
            // "::" stands for at least one zero group
            declared <= 7
        } else {
            // Without "::", all eight groups must be written out.
            groups.all { it.isNotEmpty() } && declared == 8
        }
    }
}
