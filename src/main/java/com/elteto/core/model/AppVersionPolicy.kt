/*
 * Decides whether the app needs no update, an optional update or a forced one by comparing version
 * strings. Each string is checked against a semantic-version pattern. It is then cut to its
 * numeric core and padded to three numbers, so the comparison walks major, minor and patch in
 * order.
 */
package com.elteto.core.model

fun appVersionDecision(
    current: String,
    latest: String?,
    minimum: String?,
    force: Boolean,
): AppVersionDecision {
    // An unparseable current version can never be forced; it gets OPTIONAL only when latest
    // parses.
    val currentParts = parseAppVersion(current) ?: return if (latest?.let(::parseAppVersion) != null) {
        AppVersionDecision.OPTIONAL
    } else {
        AppVersionDecision.NONE
    }
    val latestParts = latest?.let(::parseAppVersion)
    val minimumParts = minimum?.let(::parseAppVersion)
    return when {
        // Once current parses, force and a too-low minimum both outrank latest, e.g. 1.2 against
        // minimum 1.3 gives FORCE.
        force -> AppVersionDecision.FORCE
        minimumParts != null && compareVersionParts(currentParts, minimumParts) < 0 -> AppVersionDecision.FORCE
        latestParts != null && compareVersionParts(currentParts, latestParts) < 0 -> AppVersionDecision.OPTIONAL
        else -> AppVersionDecision.NONE
    }
}

fun isAppVersionParseable(version: String?): Boolean = version?.let(::parseAppVersion) != null

fun compareAppVersionNumbers(
    current: String,
    target: String,
): Int? {
    val currentParts = parseAppVersion(current) ?: return null
    val targetParts = parseAppVersion(target) ?: return null
    return compareVersionParts(currentParts, targetParts)
}

private fun parseAppVersion(value: String): List<Long>? {
    val trimmed = value.trim()
    val validVersion = Regex(
        """\d+(?:\.\d+){0,2}(?:-[0-9A-Za-z.-]+)?(?:\+[0-9A-Za-z.-]+)?""",
    )
    if (!validVersion.matches(trimmed)) return null
    // E.g. "1.4-beta+7" keeps "1.4", which is padded to [1, 4, 0].
    val numericCore = trimmed.substringBefore('+').substringBefore('-')
    val parsed = numericCore.split('.').map { it.toLongOrNull() ?: return null }
    // Pad to major.minor.patch so versions always compare part by part.
    return parsed + List(3 - parsed.size) { 0L }
}

private fun compareVersionParts(
    left: List<Long>,
    right: List<Long>,
): Int {
    // Both lists always hold three parts, so indexing right stays in range.
    repeat(left.size) { index ->
        val diff = left[index].compareTo(right[index])
        if (diff != 0) return diff
    }
    return 0
}
