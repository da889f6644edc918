package com.elteto.core.model

/**
 * Display predicate for emojis. Rejects empty values, values longer
 * than 16 chars and ASCII-only strings.
 */
internal fun isDisplayableEmoji(value: String): Boolean {
    if (value.isEmpty() || value.length > 16) return false
    // At least one non-ASCII char is required, so "ab" fails and "🙂" passes. Length counts UTF-16
    // units.
    return value.any { it.code > 0x7F }
}

/**
 * Picker filter. Hides templates with `displayHidden == true` unless
 * the template is the built-in default.
 */
fun List<RoutingTemplate>.visibleForPicker(): List<RoutingTemplate> =
    filter { !it.displayHidden || it.id == RoutingDefaults.TEMPLATE_ID }
