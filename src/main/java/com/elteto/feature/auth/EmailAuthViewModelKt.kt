/*
 * Holds top-level helpers for email auth: a structural email check, two cause-chain scans for
 * server error markers, and a builder for five-language messages.
 */
@file:JvmName("EmailAuthViewModelKt")

package com.elteto.feature.auth

private const val DEFAULT_RATE_LIMIT_SECONDS = 60L

/**
 * 60 × 60 gives 3600 seconds, one hour.
 */
private const val MAX_RATE_LIMIT_SECONDS = 60L * 60L

fun isValidEmailAddress(value: String): Boolean {
    val normalized = value.trim()
    // Length is counted after trimming, so padding is allowed but any inner space rejects.
    if (normalized.length !in 3..254 || normalized.any(Char::isWhitespace)) return false

    val atIndex = normalized.indexOf('@')
    if (atIndex <= 0 || atIndex != normalized.lastIndexOf('@')) return false

    val localPart = normalized.substring(0, atIndex)
    val domainPart = normalized.substring(atIndex + 1)
    if (localPart.length > 64 || localPart.startsWith('.') || localPart.endsWith('.') || localPart.contains("..")) {
        return false
    }

    val labels = domainPart.split('.')
    // "x@localhost" yields one label and fails; each label must be 1 to 63 letters, digits or
    // hyphens and must not start or end with a hyphen.
    if (labels.size < 2) return false
    return labels.all { label ->
        label.isNotEmpty() &&
            label.length <= 63 &&
            label.first().isLetterOrDigit() &&
            label.last().isLetterOrDigit() &&
            label.all { it.isLetterOrDigit() || it == '-' }
    }
}

/**
 * Checks the throwable plus at most three causes, and matches either spelling case-insensitively;
 * a null message counts as empty.
 */
fun isDeviceOwnerConflict(throwable: Throwable): Boolean =
    generateSequence(throwable) { it.cause }
        .take(4)
        .any { next ->
            val message = next.message.orEmpty().lowercase()
            "device_owner_conflict" in message || "device owner conflict" in message
        }

/**
 * Uses the same four-level depth limit as the device owner check.
 */
fun isGuestMergeFailed(throwable: Throwable): Boolean =
    generateSequence(throwable) { it.cause }
        .take(4)
        .any { next -> next.message.orEmpty().contains("guest_merge_failed", ignoreCase = true) }

internal fun localizedAuthMessage(
    english: String,
    arabic: String,
    chinese: String,
    persian: String,
    turkish: String,
): EmailAuthMessage.Localized = EmailAuthMessage.Localized(
    english = english,
    arabic = arabic,
    chinese = chinese,
    persian = persian,
    turkish = turkish,
)
