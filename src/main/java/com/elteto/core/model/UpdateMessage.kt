/*
 * Chooses the update message text for a language tag. It first tries the localized map along the
 * tag's parent chain, then English, then the plain message, with blank entries never chosen.
 */
package com.elteto.core.model

fun resolveUpdateMessage(
    updateMessage: String?,
    updateMessageI18n: Map<String, String>?,
    languageTag: String,
): String? {
    val localizedMessages = (updateMessageI18n ?: emptyMap())
        .mapKeys { (languageTag, _) -> languageTag.trim().lowercase() }
        .mapValues { (_, message) -> message.trim() }
        .filterValues { message -> message.isNotEmpty() }
    // Underscores become hyphens, so "pt_BR" looks up "pt-br". Map keys are only trimmed and
    // lowercased.
    val normalizedLanguageTag = languageTag.trim().replace('_', '-').lowercase()

    // Fall back from the most specific tag to its parents, e.g. "pt-br" -> "pt".
    var cursor = normalizedLanguageTag
    while (cursor.isNotEmpty()) {
        localizedMessages[cursor]?.let { return it }
        // The empty default ends the loop once no hyphen is left.
        cursor = cursor.substringBeforeLast('-', "")
    }

    return localizedMessages["en"]
        ?: updateMessage?.trim()?.takeIf { it.isNotEmpty() }
}
